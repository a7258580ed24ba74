// Part of the stand-in for the transit cards (see TransitCard): the phone's IsoDep link to a card.
package card;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

/**
 * IsoDep under Robolectric, in place of its own shadow (which only replays fixed answers): each command goes
 * to the card whose uid the Tag carries, while that card lies on the phone; a card taken away makes connect
 * and transceive fail with TagLostException, as a real link does. Tests use it with
 * {@code @Config(shadows = CardIsoDep.class)}.
 */
@Implements(IsoDep.class)
public class CardIsoDep extends ShadowBasicTagTechnology {

    private Tag tag;
    private boolean connected;

    @Implementation
    protected void __constructor__(Tag tag) {
        this.tag = tag;
    }

    @Implementation
    protected Tag getTag() {
        return tag;
    }

    @Implementation
    protected void connect() throws IOException {
        card();
        connected = true;
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    @Implementation
    protected void close() {
        connected = false;
    }

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!connected) {
            throw new IllegalStateException("Call connect() first!");
        }
        return card().transceive(data);
    }

    @Implementation
    protected int getMaxTransceiveLength() {
        return 261;
    }

    private TransitCard card() throws IOException {
        TransitCard card = TransitCard.byUid(tag.getId());
        if (card == null || !card.onPhone) {
            connected = false;
            throw new TagLostException("Tag was lost.");
        }
        return card;
    }
}
