/*
 * Lists quiz answers in a RecyclerView, one QnaAnswerView per row, and reports taps to an
 * OnAnswerSelectedListener with the answer and its position. Until an answer is chosen every row
 * is clickable. Once setChosenAnswer records one, all rows are rebound to show which one is
 * chosen, and they lose their click listeners. The adapter keeps its own list, refilled by
 * setAnswers, and redraws the whole list on each change.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torvedor.enterprise.android.tbc.splashscreen.model.QNAAnswer;
import com.torvedor.enterprise.android.tbc.splashscreen.view.QnaAnswerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class AnswerAdapter
  extends RecyclerView.Adapter
{
  /**
   * Owned list; setAnswers replaces its contents rather than keeping the caller's list.
   */
  private final List<QNAAnswer> answers = (List)new ArrayList();
  /**
   * Null means no choice yet, which keeps rows clickable.
   */
  private QNAAnswer chosenAnswer;
  private final OnAnswerSelectedListener listener;
  
  public AnswerAdapter(OnAnswerSelectedListener paramOnAnswerSelectedListener)
  {
    this.listener = paramOnAnswerSelectedListener;
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt)
  {
    bindAnswer((AnswerViewHolder)paramViewHolder, paramInt);
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    return (RecyclerView.ViewHolder)createHolder(paramViewGroup, paramInt);
  }
  
  public AnswerViewHolder createHolder(ViewGroup paramViewGroup, int paramInt)
  {
    Context localContext = paramViewGroup.getContext();
    // Rows are built in code with no attributes; the view type is ignored.
    QnaAnswerView localQnaAnswerView = new QnaAnswerView(localContext, null, 0);
    return new AnswerViewHolder(localQnaAnswerView);
  }
  
  public void bindAnswer(AnswerViewHolder paramAnswerViewHolder, int paramInt)
  {
    paramAnswerViewHolder.bind((QNAAnswer)this.answers.get(paramInt));
  }
  
  @Override
  public int getItemCount()
  {
    return this.answers.size();
  }
  
  public final void setAnswers(List<QNAAnswer> paramList)
  {
    this.answers.clear();
    this.answers.addAll((Collection)paramList);
    notifyDataSetChanged();
  }
  
  public final void setChosenAnswer(QNAAnswer paramQNAAnswer)
  {
    // Equality is null-safe, so setting the same answer again skips a full redraw. Passing null
    // clears the choice, and the rebind makes rows clickable again.
    if (!Intrinsics.areEqual(this.chosenAnswer, paramQNAAnswer))
    {
      this.chosenAnswer = paramQNAAnswer;
      notifyDataSetChanged();
    }
  }
  
  private final boolean isChosen(QNAAnswer paramQNAAnswer)
  {
    return Intrinsics.areEqual(this.chosenAnswer, paramQNAAnswer);
  }
  
  private final boolean hasChosenAnswer()
  {
    return this.chosenAnswer != null;
  }
  
  public final class AnswerViewHolder
    extends RecyclerView.ViewHolder
  {
    private final QnaAnswerView answerView;
    
    public AnswerViewHolder(QnaAnswerView paramQnaAnswerView)
    {
      super((View)paramQnaAnswerView);
      this.answerView = paramQnaAnswerView;
    }
    
    public final void bind(final QNAAnswer paramQNAAnswer)
    {
      this.answerView.setAnswer(paramQNAAnswer);
      // Once an answer has been chosen, answers only show their state and stop taking clicks
      if (AnswerAdapter.this.hasChosenAnswer())
      {
        this.answerView.setChosenAnswer(AnswerAdapter.this.isChosen(paramQNAAnswer));
        this.answerView.setOnClickListener(null);
        return;
      }
      this.answerView.setOnClickListener((View.OnClickListener)new View.OnClickListener()
      {
        @Override
        public final void onClick(View paramAnonymousView)
        {
          // getAdapterPosition is read at click time, so it reflects moves since binding, and it
          // is NO_POSITION (-1) if the row has left the adapter.
          AnswerAdapter.this.listener.onAnswerSelected(paramQNAAnswer, getAdapterPosition());
        }
      });
    }
  }
  
  public static abstract interface OnAnswerSelectedListener
  {
    public abstract void onAnswerSelected(QNAAnswer paramQNAAnswer, int paramInt);
  }
}
