/*
 * Maps a translation event type to the icon shown for it in an ImageView.
 */
package com.rendalix.utils;

import android.widget.ImageView;

import com.rendalix.R;
import com.rendalix.models.translations.EventType;

public class InitUtils {

    public static void fillEventLogo(ImageView logo, EventType eventType) {
        // Own goals reuse the regular goal icon. Any other type gets a transparent resource, so no
        // earlier icon stays visible in the view.
        switch (eventType) {
            case GOAL:
                logo.setImageResource(R.drawable.goal);
                break;
            case OWN_GOAL:
                logo.setImageResource(R.drawable.goal);
                break;
            case RED:
                logo.setImageResource(R.drawable.red_card);
                break;
            case SUBSTITUTION:
                logo.setImageResource(R.drawable.substitution);
                break;
            case YELLOW:
                logo.setImageResource(R.drawable.yellow_card);
                break;
            default:
                logo.setImageResource(android.R.color.transparent);
                break;
        }
    }

}
