/*
 * Shows one answer option as a symbol and a text pair inflated from view_qna_answer. It recolours
 * them from a three-state chosen flag. setAnswer fills in the two texts. setChosenAnswer stores
 * the flag and restyles only when the value changes. true highlights, false greys out, and null
 * leaves the colours as they are.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView;
import com.torvedor.enterprise.android.tbc.splashscreen.model.QNAAnswer;
import com.tbcstory.app.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class QnaAnswerView extends LinearLayout {

    public QnaAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come first, because later steps look up tvSymbol and tvAnswer.
        initView();
        applyAttributes(attrs);
        setupViews();
    }

    private Boolean chosenAnswer;

    public final void setChosenAnswer(Boolean chosenAnswer) {
        // Null-safe equality: setting true twice restyles only once. Setting null after true
        // stores null, but updateColors then changes nothing, so the highlight stays.
        if (!Intrinsics.areEqual(this.chosenAnswer, chosenAnswer)) {
            this.chosenAnswer = chosenAnswer;
            updateColors();
        }
    }

    public final void setAnswer(QNAAnswer answer) {
        ((TBCTextView) findViewById(R.id.tvSymbol)).setText(answer.getAnswerKey());
        ((TBCTextView) findViewById(R.id.tvAnswer)).setText(answer.getAnswer());
    }

    private void initView() {
        // Inflating with this as the parent adds the layout's children to this horizontal row.
        setOrientation(HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_qna_answer, this);
    }

    private void applyAttributes(AttributeSet attrs) {
        // The attribute set is obtained and recycled without reading any value from it.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.QNAAnswerView);
        ta.recycle();
    }

    private void setupViews() {

    }

    // Highlights the symbol and answer when this is the chosen answer; greys them out otherwise
    private void updateColors() {
        Boolean chosenAnswer = this.chosenAnswer;
        // null means no answer has been chosen yet, so both views keep their current styling.
        if (chosenAnswer != null) {
            if (chosenAnswer) {
                ((TBCTextView) findViewById(R.id.tvSymbol))
                        .setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_qna_symbol_is_answer));
                ((TBCTextView) findViewById(R.id.tvSymbol))
                        .setTextColor(ContextCompat.getColor(getContext(), R.color.colorMainBlack));
                ((TBCTextView) findViewById(R.id.tvAnswer))
                        .setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
            } else {
                ((TBCTextView) findViewById(R.id.tvSymbol))
                        .setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_qna_symbol));
                ((TBCTextView) findViewById(R.id.tvSymbol))
                        .setTextColor(ContextCompat.getColor(getContext(), R.color.colorWarmGray));
                ((TBCTextView) findViewById(R.id.tvAnswer))
                        .setTextColor(ContextCompat.getColor(getContext(), R.color.colorWarmGray));
            }
        }
    }
}
