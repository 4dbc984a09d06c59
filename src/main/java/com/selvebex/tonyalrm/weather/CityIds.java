/*
 * Loads a lazily created, process-wide table of cities from the city_ids XML resource and answers
 * name lookups and keyword searches over it. getInstance builds the single instance and runs init
 * once, which hands a pull parser to CityIdParser. That parser tracks the nested area elements as
 * a stack and stores one CityInfo per city element in mCityIdMatcher, keyed by id. getCityName and
 * getCityListByKeyWords only read that map, so they see whatever the one parse managed to load.
 */
package com.selvebex.tonyalrm.weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import com.jalneria.monier.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("DefaultLocale")
public class CityIds {

    /**
     * The class is non-static so that apply can write straight into the enclosing instance's
     * mCityIdMatcher.
     */
    private class CityIdParser {
        private static final String TAG_ROOT  = "root";
        private static final String TAG_AREA  = "area";
        private static final String TAG_CITY  = "city";
        private static final String ATTR_ID   = "id";
        private static final String ATTR_NAME = "name";
        private static final String ATTR_NAME_EN = "en";
        
        private XmlPullParser       mXpp;

        public CityIdParser(XmlPullParser xpp) {
            mXpp = xpp;
        }

        /**
         * Walks every event once. An area start pushes its local and English names, an area end
         * pops them, and a city start records the city with the names of all areas open around it.
         * Any parse, IO or runtime error ends the walk silently and leaves the cities read so far
         * in the map.
         */
        public void apply() {
            try {
                /*
                 * Iterate over the XML tags
                 */
                int eventType = mXpp.getEventType();
                ArrayList<String> areaStrings = new ArrayList<String>();
                ArrayList<String> areaStringsEn = new ArrayList<String>();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG && mXpp.getName().equals(TAG_CITY)) {
                        String cityId = mXpp.getAttributeValue(null, ATTR_ID);
                        String cityName = mXpp.getAttributeValue(null, ATTR_NAME);
                        String cityNameEn = mXpp.getAttributeValue(null, ATTR_NAME_EN);
                        // For area A containing area B, the local area string becomes "A B "
                        // (outermost first, trailing space), while the English one becomes " B A"
                        // (innermost first, leading space). This matches how each string is later
                        // joined to the city name.
                        StringBuilder areaBuilder = new StringBuilder();
                        StringBuilder areaEnBuilder = new StringBuilder();
                        if (areaStrings.size() > 0) {
                        	for (String area : areaStrings) {
                        		areaBuilder.append(area).append(" ");
							}
                        }
                        if (areaStringsEn.size() > 0) {
                        	for (String areaEn : areaStringsEn) {
                        		areaEnBuilder.insert(0, areaEn).insert(0, " ");
							}
                        }
                        String areaName = areaBuilder.toString();
                        String areaNameEn = areaEnBuilder.toString();
                        // A duplicate id replaces the earlier CityInfo but keeps its original
                        // position in the LinkedHashMap.
                        mCityIdMatcher.put(cityId, new CityInfo(cityId, cityName,areaName, cityNameEn, areaNameEn));
                    } else if (eventType == XmlPullParser.START_TAG && mXpp.getName().equals(TAG_AREA)) {
                    	String name = mXpp.getAttributeValue(null, ATTR_NAME);
                    	String nameEn = mXpp.getAttributeValue(null, ATTR_NAME_EN);
                    	areaStrings.add(name);
                    	areaStringsEn.add(nameEn);
                    }
                    // Popping only on area end tags keeps the lists equal to the chain of areas
                    // enclosing the current position, and the size checks guard against an
                    // unmatched end tag.
                    if (eventType == XmlPullParser.END_TAG && mXpp.getName().equals(TAG_AREA)) {
                    	if (areaStrings.size() > 0) {
                    		areaStrings.remove(areaStrings.size() - 1);
                    	}
                    	if (areaStringsEn.size() > 0) {
                        	areaStringsEn.remove(areaStringsEn.size() - 1);
                        }
                    }
                    eventType = mXpp.next();
                }
            } catch (XmlPullParserException e) {
            } catch (IOException e) {
            } catch (RuntimeException e) {
            }
        }
    };

    private class CityInfo{
    	public CityInfo(String id, String city, String area, String cityEn, String areaEn) {
    		cityId = id;
    		cityName = city;
    		areaName = area;
    		cityNameEn = cityEn;
    		areaNameEn = areaEn;
		}
    	public String cityId;
    	public String cityName;
    	public String cityNameEn;
    	public String areaName;
    	public String areaNameEn;
    }
    
    private static final String          TAG              = "CityIds";

    // singleton
    private static CityIds               sInstance        = null;

    /**
     * The map keeps insertion order, so search results follow the order of cities in the XML.
     */
    private LinkedHashMap<String, CityInfo> mCityIdMatcher = new LinkedHashMap<String, CityInfo>();
    protected Context                    mContext         = null;

    /**
     * Keeps the application context when there is one and falls back to the given context
     * otherwise.
     */
    protected CityIds(Context context) {
        mContext = context.getApplicationContext();
        if (mContext == null) {
            mContext = context;
        }
    }

    /**
     * The method is synchronized so that concurrent first callers build and parse only one
     * instance. A failed parse still leaves the instance stored, so later calls return the same
     * partly filled or empty table without retrying.
     */
    public static synchronized CityIds getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (sInstance == null) {
            sInstance = createInstance(context);
            if (sInstance != null) {
                sInstance.init();
            }
        }
        return sInstance;
    }

    private static CityIds createInstance(Context context) {
        CityIds instance = new CityIds(context);
        return instance;
    }

    /**
     * Returns null for any id that is not in the table.
     */
    public String getCityName(String cityId) {
        if (!mCityIdMatcher.containsKey(cityId)) {
            return null;
        }
        // The Chinese name is returned when app_name equals this Chinese label; any other app name
        // gives the English name.
        if (mContext.getString(R.string.app_name).equalsIgnoreCase("奔跑的闹钟")) {
            return mCityIdMatcher.get(cityId).cityName;
        }
        return mCityIdMatcher.get(cityId).cityNameEn;
    }

    /**
     * Loads the city id info from the xml file
     */
    private void init() {
        XmlResourceParser xppDefault = null;
        try {
            // A missing resource is only logged, and the finally block closes the parser on every
            // path.
            xppDefault = mContext.getResources().getXml(R.xml.city_ids);
            CityIdParser parser = new CityIdParser(xppDefault);
            parser.apply();
        } catch (Resources.NotFoundException e) {
            Log.i(TAG, "Settings resource not found", e);
        } finally {
            if (xppDefault != null) {
                xppDefault.close();
            }
        }

    }

    /**
     * Returns pairs of {cityId, display name}. The keywords are split on single spaces, and every
     * piece must occur, ignoring case, in the combined local name (areas then city) or, checked
     * separately, in the combined English name (city then areas). A city matching both adds two
     * entries. For example, "b city" matches English "City" inside areas A then B through "City B
     * A". Consecutive spaces yield empty pieces, which match any name.
     */
    public ArrayList<String[]> getCityListByKeyWords(String cityKeyWords) {
        ArrayList<String[]> cityList = new ArrayList<String[]>();
        if(TextUtils.isEmpty(cityKeyWords)) {
            return cityList;
        }
        String[] devidedKeyWords = cityKeyWords.split(" ");
        Collection<CityInfo> allCitys = mCityIdMatcher.values();
        for(CityInfo cityInfo : allCitys) {
            boolean isMatch = true;
            String cityName = cityInfo.areaName + cityInfo.cityName;
            boolean isEnMatch = true;
            String cityNameEn = cityInfo.cityNameEn + cityInfo.areaNameEn;
            for (String keyWord : devidedKeyWords) {
            	String cityNameLowCase = cityName.toLowerCase();
            	String cityNameEnLowCase = cityNameEn.toLowerCase();
            	String keyWordLowCase = keyWord.toLowerCase();
            	if (isMatch && !cityNameLowCase.contains(keyWordLowCase)) {
                    isMatch = false;
                }
            	if (isEnMatch && !cityNameEnLowCase.contains(keyWordLowCase)) {
            		isEnMatch = false;
				}
            	// Once both languages have failed, nothing is left to test for this city.
            	if (!isEnMatch && !isMatch) {
					break;
				}
            }
            if (isMatch) {
                String[] cityListInfo = {cityInfo.cityId, cityName};
                cityList.add(cityListInfo);
            }
            if (isEnMatch) {
            	String[] cityListInfo = {cityInfo.cityId, cityNameEn};
            	cityList.add(cityListInfo);
            }
        }
        return cityList;
    }
}
