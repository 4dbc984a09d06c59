#!/usr/bin/env python3
"""Stand-in for the two servers the app calls and that can't be had here: www.weather.com.cn
(WeatherDotComUtil) and api.alarm-backend.example (AddingWeatherServerUtil, GetConfigAsyncTask).
Serves both on 127.0.0.1:80, since the app's URLs carry no port; stubs/hosts points both names
here. Data is read on each request from a folder (default: this one):
  weather.json: per city id, its weather text, temperature, wind level, humidity and PM2.5;
                the reading's time is the file's modification time.
  config.json:  the newest version the app's server offers.
Usage: python3 stubs/server.py [data folder]   (port 80 needs root)"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = sys.argv[1] if len(sys.argv) > 1 else os.path.dirname(os.path.abspath(__file__))


def read(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


def weather_answer(kind, city_id, city):
    if kind == "cityinfo":
        return {"weatherinfo": {"cityid": city_id, "weather": city["weather"]}}
    if kind == "sk":
        return {"weatherinfo": {"cityid": city_id, "temp": str(city["temperature"]),
                                "WS": "%g级" % city["wind"], "SD": "%g%%" % city["humidity"]}}
    return {"locationId": city_id, "getTime": int(os.path.getmtime(os.path.join(DATA, "weather.json"))),
            "weather": city["weather"], "temperature": city["temperature"], "windLevel": city["wind"],
            "humidity": city["humidity"], "airPm2dot5": city["pm25"]}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        parts = url.path.strip("/").split("/")
        if url.path == "/runclock/get_config":
            return self.send(200, read("config.json"))
        if url.path == "/runclock/get_weather":
            kind, city_id = "server", parse_qs(url.query).get("locationId", [""])[0]
        elif len(parts) == 3 and parts[0] == "data" and parts[1] in ("cityinfo", "sk") and parts[2].endswith(".html"):
            kind, city_id = parts[1], parts[2][:-len(".html")]
        else:
            return self.send(404, {"error": "no such page"})
        city = read("weather.json").get(city_id)
        if city is None:
            return self.send(404, {"error": "unknown city " + city_id})
        self.send(200, weather_answer(kind, city_id, city))

    def send(self, status, body):
        data = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", 80), Handler).serve_forever()
