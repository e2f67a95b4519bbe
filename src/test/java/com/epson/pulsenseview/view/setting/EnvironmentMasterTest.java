/*
 * Loads the language, country and time-zone master tables through PListHelper with the Robolectric
 * application context and checks their shape. Each language's and each country's display list must
 * hold one entry per language, every country must carry a unit, and every zone must carry a time
 * zone.
 */
package com.epson.pulsenseview.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.epson.pulsenseview.helper.PListHelper;
import com.epson.pulsenseview.helper.entity.CountryEntity;
import com.epson.pulsenseview.helper.entity.LanguageEntity;
import com.epson.pulsenseview.helper.entity.TimeZoneEntity;
import com.epson.pulsenseview.helper.entity.TimeZoneMasterEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The language, country and time zone masters the environment screens read from assets/plist. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentMasterTest {

    @Test
    public void mastersParseAndEachDisplayListFollowsTheLanguageOrder() {
        Context context = RuntimeEnvironment.getApplication();
        List<LanguageEntity> languages = PListHelper.getLanguageMaster(context).getLanguageList();
        // the language screen shows entry i's display at the index of the current language
        for (LanguageEntity language : languages) {
            // The first argument is the failure message, so a mismatch names the language code;
            // with N languages, every display list must have N entries.
            assertEquals(language.getCode(), languages.size(), language.getDisplayList().size());
        }
        assertEquals("ja-JP", languages.get(0).getCode());
        // Entry 0 is ja-JP, and its display list holds "日本語" at index 0 and "Japanese" at index 1,
        // so each display index follows the position of a language in this list.
        assertEquals("日本語", languages.get(0).getDisplayList().get(0));
        assertEquals("Japanese", languages.get(0).getDisplayList().get(1));

        for (CountryEntity country : PListHelper.getCountryMaster(context).getCountryList()) {
            // Country display lists are indexed by the same language positions, so they must also
            // have one entry per language.
            assertEquals(country.getCode(), languages.size(), country.getDisplayList().size());
            assertNotNull(country.getCode(), country.getUnit());
        }

        TimeZoneMasterEntity zones = PListHelper.getTimeZoneMaster(context);
        for (TimeZoneEntity zone : zones.getTimeZoneList()) {
            assertNotNull(zone.getCode(), zone.getTimeZone());
        }
    }
}
