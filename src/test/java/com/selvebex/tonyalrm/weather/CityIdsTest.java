/*
 * Looks up cities through the CityIds singleton for the application context. It finds a name by
 * id, and finds matching ids by keywords, each with an area path. Each search result is a String[]
 * of the city id and its path. English paths run from city up to province, and Chinese paths from
 * province down to city.
 */
package com.selvebex.tonyalrm.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CityIdsTest {

    private final CityIds mCityIds = CityIds.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void cityNameById() {
        // app_name is not the Chinese label, so the English name is given
        assertEquals("Beijing", mCityIds.getCityName("101010100"));
        assertEquals("Panyu", mCityIds.getCityName("101280102"));
        // An unknown id gives null rather than an empty name.
        assertNull(mCityIds.getCityName("100000000"));
    }

    @Test
    public void searchGivesEachMatchWithItsAreaPath() {
        ArrayList<String[]> english = mCityIds.getCityListByKeyWords("guang");
        // Four matches for "guang", checked by index, so their order matters; the third is not
        // checked. Shenzhen matches through Guangdong in its path.
        assertEquals(4, english.size());
        assertArrayEquals(new String[] {"101280101", "Guangzhou Guangzhou Guangdong"}, english.get(0));
        assertArrayEquals(new String[] {"101280102", "Panyu Guangzhou Guangdong"}, english.get(1));
        assertArrayEquals(new String[] {"101280601", "Shenzhen Guangdong"}, english.get(3));

        // The one result for two space-separated words is the entry whose path contains both.
        ArrayList<String[]> chinese = mCityIds.getCityListByKeyWords("广州 番禺");
        assertEquals(1, chinese.size());
        assertArrayEquals(new String[] {"101280102", "广东 广州 番禺"}, chinese.get(0));

        // An empty keyword gives an empty list, not every city.
        assertTrue(mCityIds.getCityListByKeyWords("").isEmpty());
    }
}
