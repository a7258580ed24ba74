// Part of the stand-in for the transit cards (see TransitCard): the phone's NFC reader handing cards to the app.
package card;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * The phone side of a card tap under Robolectric: switches NFC on or off, lays a card on the phone and hands
 * its Tag (listing IsoDep) to the screen that holds NFC foreground dispatch, through that screen's own
 * PendingIntent, as the NFC service does; takes a card away again. The phone also has an IMEI, which the app
 * reads as its device id.
 */
public final class PhoneNfc {

    /** TagTechnology.ISO_DEP. */
    private static final int ISO_DEP = 3;

    private PhoneNfc() {
    }

    /** The phone has an NFC reader, switched on (true) or off in its settings; and an IMEI. */
    public static void nfc(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000018");
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(on);
    }

    /**
     * Lays the card on the phone. The screen in front with foreground dispatch gets the tag (onNewIntent);
     * returns that screen, or null when none holds it (the tag then goes nowhere in this app).
     */
    public static Activity tap(TransitCard card) {
        card.powerUp();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        ShadowNfcAdapter nfc = shadowOf(adapter);
        Activity front = nfc.getEnabledActivity();
        if (front == null || front.isFinishing() || !adapter.isEnabled()) {
            return null;
        }
        Tag tag = Tag.createMockTag(card.uid, new int[] {ISO_DEP}, new Bundle[] {new Bundle()}, 0L);
        Intent found = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, card.uid);
        PendingIntent pending = nfc.getIntent();
        Intent intent = new Intent(shadowOf(pending).getSavedIntent());
        intent.fillIn(found, 0);
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(front, intent);
        return front;
    }

    /** Takes the card away from the phone: its link is lost. */
    public static void takeAway(TransitCard card) {
        card.onPhone = false;
    }
}
