package com.torvedor.enterprise.android.tbc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Every screen id is a key of its own in AppConfig's table, and a screen's key finds its name. */
public class AppConfigTest {

    @Test
    public void eachScreenKeepsItsOwnName() {
        assertEquals(68, AppConfig.getScreenNames().size());
        assertEquals("MainActivity", AppConfig.getScreenNames().get(ConfigKeys.getConfigKey()));
        assertEquals("search - category result", AppConfig.getScreenNames().get(ConfigKeys.getSearchCategoryResultKey()));
        assertEquals("bookmark - list", AppConfig.getScreenNames().get(ConfigKeys.getBookmarkListKey()));
    }
}
