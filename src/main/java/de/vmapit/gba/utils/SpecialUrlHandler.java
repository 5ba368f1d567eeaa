package de.vmapit.gba.utils;

import android.app.Activity;
import android.content.Intent;

import de.vmapit.de.tellavio.api.chat.Tellavio;
import de.vmapit.gba.component.map.MapLinkActivity;

public final class SpecialUrlHandler {
    /**
     * What started the last code scan; null when a page started it.
     */
    public static String lastQRActivator;

    private SpecialUrlHandler() {
    }

    /**
     * Opens the chat page of a channel of the Tellavio server.
     */
    public static void openChatActivity(Activity activity, String id, String channelId) {
        Intent intent = new Intent(activity, MapLinkActivity.class);
        intent.putExtra("link", Tellavio.getBaseUrl() + "chat/" + id + "/" + channelId);
        intent.putExtra("title", "Chat");
        activity.startActivity(intent);
    }
}
