/*
 * Turns a list of match events into rows of the item_translation layout. Each row shows an icon
 * picked by the event type, the event minute formatted by FormatUtils, and a text built from both
 * teams' names and scores plus the event text. getView reuses a recycled row when one is passed in
 * and reads its view references from the holder stored as the row's tag. It then hands the row to
 * fillTranslationView, which calls the logo and text helpers in turn.
 */
package com.rendalix.adapters;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendalix.R;
import com.rendalix.models.translations.EventType;
import com.rendalix.models.translations.MatchEvent;
import com.rendalix.utils.FormatUtils;

import java.util.List;

public class LastMatchEventsAdapter extends Adapter<MatchEvent> {

    public LastMatchEventsAdapter(Context context, List<MatchEvent> items) {
        super(context, items);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TranslationViewHolder holder;
        // A row is inflated and looked up only when there is nothing to recycle. Storing the
        // holder as the tag lets later calls skip findViewById.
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

        MatchEvent matchEvent = getItem(i);
        fillTranslationView(holder, matchEvent);

        return view;
    }

    private void fillTranslationView(TranslationViewHolder holder, MatchEvent event) {
        fillEventLogo(holder.logo, event.getType());
        holder.lastMinuteEvent.setText(FormatUtils.formatLastMinute(event.getMinute()));
        fillTranslationText(holder.translation, event);
    }

    /**
     * Both teams' names and scores go to FormatUtils along with the event text, and the styled
     * result it returns is shown as is.
     */
    private void fillTranslationText(TextView textView, MatchEvent event) {
        String firstTeam = event.getFirstCommand().getName();
        String secondTeam = event.getSecondCommand().getName();
        int firstScore = event.getFirstCommand().getScore();
        int secondScore = event.getSecondCommand().getScore();
        String translation = event.getText();
        Spanned formatted = FormatUtils.formatTranslationText(firstTeam, secondTeam, firstScore, secondScore, translation);
        textView.setText(formatted);
    }

    private void fillEventLogo(ImageView logo, EventType type) {
        // The default branch sets a transparent image so that a recycled row does not keep the
        // previous event's icon. A null type throws NullPointerException here, because switching
        // on a null enum fails.
        switch (type) {
            case YELLOW:
                logo.setImageResource(R.drawable.yellow_card);
                break;
            case RED:
                logo.setImageResource(R.drawable.red_card);
                break;
            case SUBSTITUTION:
                logo.setImageResource(R.drawable.substitution);
                break;
            case GOAL:
                logo.setImageResource(R.drawable.goal);
                break;
            default:
                logo.setImageResource(android.R.color.transparent);
                break;
        }
    }

    /**
     * Caches the three child views of one row, so binding a recycled row costs no view lookups.
     */
    private static class TranslationViewHolder {

        ImageView logo;

        TextView lastMinuteEvent;

        TextView translation;
    }
}
