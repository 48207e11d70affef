/*
 * Feeds a ListView from a list of HistoryCell, each pairing an analysis with its predictions.
 * setHistoryCells swaps in the whole list and tells the view. getView then fills one row: the
 * analysis time, the name and score of the first prediction, and the feedback feeling. Any value
 * that is missing is left as empty text. Row views are recycled, so every text view is set again
 * on each call.
 */
package jp.garrivan.cryanalyzer.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.model.attribute.Feeling;
import jp.garrivan.cryanalyzer.model.cell.HistoryCell;
import jp.garrivan.cryanalyzer.model.entity.PredictionEntity;
import jp.garrivan.cryanalyzer.utility.helper.AnalyzeHelper;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;

/**
 * The rows of the history list, one per analysis in the order given: its time, its top prediction
 * with the score, and the feeling given as feedback, if any.
 */
public final class HistoryCellAdapter extends BaseAdapter {

    private final LayoutInflater layoutInflater;
    /**
     * Starts empty so getCount is 0 before setHistoryCells. The caller's list is held as is, so
     * later edits to it show only after another notifyDataSetChanged.
     */
    private List<HistoryCell> historyCells = new ArrayList<>();

    public HistoryCellAdapter(@NonNull Context context) {
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setHistoryCells(@NonNull List<HistoryCell> historyCells) {
        this.historyCells = historyCells;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.historyCells.size();
    }

    @Override
    public HistoryCell getItem(int position) {
        return this.historyCells.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place, not its analysis.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the inflated layout, so it is reused as it is.
        View view = (convertView != null) ? convertView : this.layoutInflater.inflate(R.layout.design_cell_history, parent, false);
        HistoryCell historyCell = getItem(position);

        // 日時
        TextView dateTextView = view.findViewById(R.id.design_cell_history_dateTextView);
        dateTextView.setText(AnalyzeHelper.getLocalString(historyCell.getAnalyzeEntity().getCreatedAt()));

        // 最も確率の高い予測
        String feelingName = "";
        // Both start empty so a recycled row never keeps the previous row's prediction when this
        // analysis has none, whether the array is null or empty.
        String feelingScore = "";
        PredictionEntity[] predictionEntities = historyCell.getPredictionEntities();
        if (predictionEntities != null && predictionEntities.length > 0) {
            // Only element 0 is read and shown as the top prediction, so the array must put the
            // highest score first.
            Feeling feeling = Feeling.fromCode(predictionEntities[0].getFeelingId());
            // An unknown feeling code still shows the score, with an empty name beside it.
            feelingName = (feeling != null) ? feeling.getLocalizedName() : "";
            feelingScore = AnalyzeHelper.getScoreString(predictionEntities[0]);
        }
        TextView feelingNameTextView = view.findViewById(R.id.design_cell_history_feelingNameTextView);
        feelingNameTextView.setText(feelingName);
        TextView feelingScoreTextView = view.findViewById(R.id.design_cell_history_feelingScoreTextView);
        feelingScoreTextView.setText(feelingScore);

        // フィードバックされた気持ち (None is no feedback)
        Feeling feedbackFeeling = Feeling.fromCode(historyCell.getAnalyzeEntity().getFeelingId());
        String feedbackText = "";
        // A code that Feeling does not know is handled like None and leaves the text empty.
        // Otherwise the name is the one argument of the format string.
        if (feedbackFeeling != null && feedbackFeeling != Feeling.None) {
            feedbackText = String.format(LocalizeHelper.localizedString(R.string.design_cell_history_feedback), feedbackFeeling.getLocalizedName());
        }
        TextView feedbackTextView = view.findViewById(R.id.design_cell_history_feedbackTextView);
        feedbackTextView.setText(feedbackText);

        return view;
    }
}
