/*
 * Checks the lookup screen, which pairs a local HTML page in a web view with a query box: typed
 * goods text shows either a matched rule or a not-restricted hint, and the two tabs switch both
 * the page and the matching mode. The second test calls ContrabandData and Chemicals directly to
 * pin down how each matches: contraband looks for a keyword anywhere inside the text, while
 * chemicals need the exact name, down to case and whitespace.
 */
package com.elrovo.express;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrovo.express.database.Chemicals;
import com.elrovo.express.database.ContrabandData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import host.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contraband and chemicals lookup, and its matching rules. */
public class LookupTest extends JobTestBase {

    /**
     * The last loaded URL tells which asset page the current tab chose.
     */
    private static String page(Activity lookup) {
        return shadowOf((WebView) lookup.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /**
     * Polls until the result text equals the expected string, so the check does not depend on when
     * the screen updates it after typing.
     */
    private static void waitForResult(Activity lookup, String expected) {
        AndroidHost.waitFor(() -> expected.equals(text(lookup, R.id.query_result)));
    }

    @Test
    public void typedGoodsShowTheRuleFromTheAssetData() throws Exception {
        login(PHONE, PASSWORD).findViewById(R.id.contraband_entry).performClick();
        Activity lookup = AndroidHost.next();
        assertEquals("file:///android_asset/contraband_specification.html", page(lookup));

        type(lookup, R.id.query_target, "儿童仿真枪一把");
        waitForResult(lookup, "枪支弹药属于禁止寄递物品");
        type(lookup, R.id.query_target, "毛绒玩具");
        waitForResult(lookup, lookup.getString(R.string.hint_is_not_contraband_allowed));

        lookup.findViewById(R.id.chemicals).performClick();
        assertEquals("file:///android_asset/contraband_chemicals.html", page(lookup));
        // What the web view reports for the two pages it was given: each start shows the loading
        // dialog, and the finish leaves none up.
        WebView web = (WebView) lookup.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "about:blank", null);
        client.onPageStarted(web, page(lookup), null);
        client.onPageFinished(web, page(lookup));
        // Every dialog ever shown is checked, so a loading dialog left up after either of the two
        // starts fails here.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        // The text typed earlier is still in the box and now goes through the chemicals matching,
        // which finds nothing.
        waitForResult(lookup, lookup.getString(R.string.hint_is_not_chemicals_allowed));
        type(lookup, R.id.query_target, "双氧水");
        waitForResult(lookup, lookup.getString(R.string.hint_is_chemicals_not_allowed));

        lookup.findViewById(R.id.violate).performClick();
        assertEquals("file:///android_asset/contraband_specification.html", page(lookup));
        waitForResult(lookup, lookup.getString(R.string.hint_is_not_contraband_allowed));
        // Both pages must exist in the app's assets and hold at least one byte.
        for (String asset : new String[]{"contraband_specification.html", "contraband_chemicals.html"}) {
            assertTrue(lookup.getAssets().open(asset).read() != -1);
        }
    }

    @Test
    public void contrabandMatchesAKeywordInsideTheNameChemicalsOnlyTheWholeName() {
        ContrabandData contraband = ContrabandData.getInstance(AndroidHost.app());
        // Matching goes one way: a keyword must appear inside the text, so the single character 枪
        // finds nothing, although longer text containing a gun keyword matched in the first test,
        // and empty text finds nothing.
        assertEquals("易燃液体属于禁止寄递物品", contraband.isContraband("一桶92号汽油"));
        assertEquals("爆炸物品属于禁止寄递物品", contraband.isContraband("鞭炮"));
        assertNull(contraband.isContraband("枪"));
        assertNull(contraband.isContraband(""));

        Chemicals chemicals = Chemicals.getInstance(AndroidHost.app());
        // Names must match exactly: the lowercase formula, a name with an extra prefix and one
        // with a trailing space all fail.
        assertTrue(chemicals.isChemical("H2SO4"));
        assertTrue(chemicals.isChemical("火碱"));
        assertFalse(chemicals.isChemical("h2so4"));
        assertFalse(chemicals.isChemical("浓硫酸"));
        assertFalse(chemicals.isChemical("硫酸 "));
    }
}
