/*
 * Binds Event items to the same item_translation row used by LastMatchEventsAdapter and recycles
 * rows through a tagged view holder in the same way. Here the icon choice is left to
 * InitUtils.fillEventLogo, and the text line is the event text alone, with no team names or
 * scores.
 */
package com.rendalix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendalix.R;
import com.rendalix.models.translations.Event;
import com.rendalix.utils.FormatUtils;
import com.rendalix.utils.InitUtils;

import java.util.List;

public class MatchEventsAdapter extends Adapter<Event> {

    public MatchEventsAdapter(Context context, List<Event> items) {
        super(context, items);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TranslationViewHolder holder;
        // Inflation and the three lookups happen once per new row. A recycled row gets its holder
        // back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_translation, viewGroup, false);
            holder = new TranslationViewHolder();
            holder.logo = (ImageView) view.findViewById(R.id.image_event_logo);
            holder.lastMinuteEvent = (TextView) view.findViewById(R.id.text_last_event_minute);
            holder.translation = (TextView) view.findViewById(R.id.text_translation);
            view.setTag(holder);
        } else {
            holder = (TranslationViewHolder) view.getTag();
        }

        Event matchEvent = getItem(i);
        fillTranslationView(holder, matchEvent);

        return view;
    }

    private void fillTranslationView(TranslationViewHolder holder, Event event) {
        InitUtils.fillEventLogo(holder.logo, event.getType());
        holder.lastMinuteEvent.setText(FormatUtils.formatLastMinute(event.getMinute()));
        // Plain event text is set directly here, where the other adapter adds styled team and
        // score formatting.
        holder.translation.setText(event.getText());
    }

    private static class TranslationViewHolder {

        ImageView logo;

        TextView lastMinuteEvent;

        TextView translation;
    }

}
