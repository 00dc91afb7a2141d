/*
 * Lays out codeLength single-character input boxes in a horizontal row, separated by fixed-width
 * spaces, for typing a verification code across them. The constructor sets the orientation, reads
 * codeLength from XML (default 6) and then builds the boxes, so the attributes must be read before
 * setupInputs runs. Each box's listeners move focus to the first empty box after a character, back
 * one box on delete in an empty box and forward on the keyboard's Next action, and report
 * completion on Done. The code is the boxes' text joined in order, and the
 * VerificationCodeListener is told whether it is complete.
 */
package com.torvedor.enterprise.android.tbc.login.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tbcstory.app.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.IntIterator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class CodeVerificationView extends LinearLayout {

    /**
     * Optional; every notification checks it for null, so with no listener set there are no
     * callbacks.
     */
    private CodeVerificationView.VerificationCodeListener onCompletedListener;
    /**
     * Holds only the input boxes in display order, not the Space views, so list index i is the
     * i-th character.
     */
    private final List<VerificationInputView> inputViews = (List)(new ArrayList());
    private int codeLength;
    public static final CodeVerificationView.Companion companion = new CodeVerificationView.Companion((DefaultConstructorMarker)null);


    public final CodeVerificationView.VerificationCodeListener getOnVerificationCodeCompletedListener() {
        return this.onCompletedListener;
    }

    public final void setOnVerificationCodeCompletedListener(CodeVerificationView.VerificationCodeListener listener) {
        this.onCompletedListener = listener;
    }

    /**
     * Returns the first empty box's EditText, or null when every box is filled, because -1 lies
     * outside 0 until size.
     */
    public final EditText getInputViewOnFocus() {
        int index = this.getNextEmptyInputIndex();
        return (EditText)(RangesKt.until(0, this.inputViews.size()).contains(index)?((VerificationInputView)this.inputViews.get(index)).getEtInput():null);
    }

    /**
     * Joins each box's text in order; boxes holding "1", "2" and "" give "12".
     */
    public final String getVerificationCode() {
        Iterable inputs = (Iterable)this.inputViews;
        StringBuilder builder = new StringBuilder();
        Iterator iterator = inputs.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            VerificationInputView it = (VerificationInputView)element;
            StringBuilder current = builder;
            String codeInput = it.getCodeInput();

            StringBuilder appended = current.append(codeInput);
            Intrinsics.checkExpressionValueIsNotNull(appended, "initial.append(element.codeInput)");
            builder = appended;
        }

        CharSequence result = (CharSequence)builder;
        return result.toString();
    }

    public final boolean isComplete() {
        // With six boxes and one left empty the code has length 5, not 6, so this returns false.
        return this.getVerificationCode().length() == this.inputViews.size();
    }

    private final void initOrientation() {
        // 0 is LinearLayout.HORIZONTAL.
        this.setOrientation(0);
    }

    private final void onInitialize() {
    }

    private final void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.CodeVerificationView);
        Intrinsics.checkExpressionValueIsNotNull(typedArray, "context.obtainStyledAttr\u2026ble.CodeVerificationView)");
        // Reads the first attribute of the CodeVerificationView styleable; the constructor's 6 is
        // overridden only when the XML sets it.
        this.codeLength = typedArray.getInt(0, 6);
        // A TypedArray must be recycled once its values are read.
        typedArray.recycle();
    }

    private final void setupInputs() {
        this.addInputViews();
        // The first box takes focus at creation; a codeLength of 0 gives no boxes and no focus.
        if(this.inputViews.size() > 0) {
            this.inputViews.get(0).requestFocus();
        }

        Iterator iterator = this.inputViews.iterator();
        while(iterator.hasNext()) {
            Object element = iterator.next();
            final VerificationInputView inputView = (VerificationInputView)element;
            // Position captured once per box for the anonymous listeners; it stays valid because
            // the list is filled only in addInputViews and never changed afterwards.
            final int index = this.inputViews.indexOf(inputView);
            inputView.setMOnVerificationInputListener((VerificationInputView.OnVerificationInputListener)(new VerificationInputView.OnVerificationInputListener() {
                @Override
                public void onEditorAction2(View view, int id, KeyEvent keyEvent) {
                    switch(id) {
                        // 5 is EditorInfo.IME_ACTION_NEXT and moves to the following box; on the
                        // last box index + 1 is out of range, and focusInputAt ignores it.
                        case 5:
                            focusInput(CodeVerificationView.this, index + 1);
                            break;
                        // 6 is EditorInfo.IME_ACTION_DONE; the listener hears onCompleted only if
                        // every box is filled.
                        case 6:
                            notifyCompletedIfFull(CodeVerificationView.this);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onCharEntered(char char1) {
                    CodeVerificationView.VerificationCodeListener listener;
                    // Focus jumps to the first empty box, not simply the next one: with box 1
                    // still empty, a character typed in box 3 sends focus back to box 1 and fires
                    // onIncomplete.
                    if(nextEmptyIndexOf(CodeVerificationView.this) > -1) {
                        CodeVerificationView.this.moveToNextInput();
                        listener = CodeVerificationView.this.getOnVerificationCodeCompletedListener();
                        if(listener != null) {
                            listener.onIncomplete();
                        }
                    } else {
                        listener = CodeVerificationView.this.getOnVerificationCodeCompletedListener();
                        if(listener != null) {
                            listener.onCompleted();
                        }
                    }

                }
            }));
            inputView.getEtInput().setOnKeyListener((OnKeyListener)(new OnKeyListener() {
                @Override
                public final boolean onKey(View view, int keyCode, KeyEvent event) {
                    boolean handled;
                    switch(keyCode) {
                        // 67 is KeyEvent.KEYCODE_DEL. A non-empty box falls through to default and
                        // returns false, so the EditText deletes its own character; on the first
                        // box index - 1 is -1, which focusInputAt ignores, yet the key is still
                        // consumed.
                        case 67:
                            // Delete on an empty input moves focus back to the previous one.
                            if(((CharSequence)inputView.getEtInput().getText().toString()).length() == 0) {
                                focusInput(CodeVerificationView.this, index - 1);
                                handled = true;
                                break;
                            }
                        default:
                            handled = false;
                    }

                    return handled;
                }
            }));
        }

    }

    private final void addInputViews() {
        // Indexes 0 until codeLength, for example 0 to 5 for the default 6.
        Iterable range = (Iterable)RangesKt.until(0, this.codeLength);
        Iterator iterator = range.iterator();

        while(iterator.hasNext()) {
            int index = ((IntIterator)iterator).nextInt();
            VerificationInputView inputView = new VerificationInputView(this.getContext());
            // Only the last box gets IME action 6 (Done) and the rest get 5 (Next), matching the
            // two cases handled in onEditorAction2.
            boolean isLast = index == this.codeLength - 1;
            if(isLast) {
                inputView.setImeAction(6);
            } else {
                inputView.setImeAction(5);
            }

            // A width of 0 with weight 1 makes the boxes share the row's leftover width equally;
            // the height comes from a dimension resource.
            LayoutParams params = new LayoutParams(0, this.getContext().getResources().getDimensionPixelOffset(R.dimen.phone_verification_code_view_height), 1.0F);
            this.addView((View)inputView, (ViewGroup.LayoutParams)params);
            // Spaces go only between boxes, so six boxes add five spaces.
            if(!isLast) {
                LayoutParams spaceParams = new LayoutParams(this.getContext().getResources().getDimensionPixelOffset(R.dimen.phone_verification_code_space_width), this.getContext().getResources().getDimensionPixelOffset(R.dimen.phone_verification_code_view_height));
                this.addView((View)(new Space(this.getContext())), (ViewGroup.LayoutParams)spaceParams);
            }

            // Added right after its addView in the same loop, keeping list order equal to
            // on-screen order.
            this.inputViews.add(inputView);
        }

    }

    private final void notifyCompleted() {
        // Unlike onCharEntered, this path says nothing when the code is incomplete.
        if(this.isComplete()) {
            CodeVerificationView.VerificationCodeListener listener = this.onCompletedListener;
            if(listener != null) {
                listener.onCompleted();
            }
        }

    }

    public final void moveToNextInput() {
        int index = this.getNextEmptyInputIndex();
        // -1 means every box is filled, and focus stays where it is.
        if(index != -1) {
            this.focusInputAt(index);
        }

    }

    /**
     * Empties every box without moving focus or notifying the listener.
     */
    public final void clearInputs() {
        Iterator iterator = this.inputViews.iterator();

        while(iterator.hasNext()) {
            VerificationInputView it = (VerificationInputView)iterator.next();
            it.clearCode();
        }

    }

    /**
     * Linear scan returning the first box whose text is empty, or -1 when there is none; boxes
     * "1", "" and "3" give 1.
     */
    private final int getNextEmptyInputIndex() {
        int index = 0;
        Iterator iterator = this.inputViews.iterator();

        boolean isEmpty;
        while(iterator.hasNext()) {
            VerificationInputView it = (VerificationInputView)iterator.next();
            if(((CharSequence)it.getCodeInput()).length() == 0) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }

            if(isEmpty) {
                return index;
            }

            ++index;
        }

        return -1;
    }

    private final void focusInputAt(int index) {
        // Out-of-range indexes such as -1 or size are ignored; the delete and Next handlers rely
        // on this at the row's two ends.
        if(index < this.inputViews.size() && index >= 0) {
            VerificationInputView inputView = this.inputViews.get(index);
            if(!inputView.isFocused()) {
                inputView.requestFocus();
            }
        }

    }

    public CodeVerificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.codeLength = 6;
        this.initOrientation();
        this.onInitialize();
        // Must come before setupInputs, since addInputViews sizes the row from codeLength.
        this.readAttributes(attrs);
        this.setupInputs();
    }

    // Uses the default value for each argument whose bit is set in mask.
    public CodeVerificationView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 replaces attrs with null, and bit 4 replaces defStyleAttr with 0.
        this(context, (mask & 2) != 0 ? (AttributeSet)null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public CodeVerificationView(Context context, AttributeSet attrs) {
        // Mask 4 keeps the given attrs and uses 0 for defStyleAttr.
        this((Context)context, (AttributeSet)attrs, 0, 4, (DefaultConstructorMarker)null);
    }

    public CodeVerificationView(Context context) {
        // Mask 6 sets both bits, so attrs is null and defStyleAttr is 0, and codeLength falls back
        // to 6.
        this((Context)context, (AttributeSet)null, 0, 6, (DefaultConstructorMarker)null);
    }


    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Static bridges that let the anonymous listeners in setupInputs reach the private notify,
     * focus and scan methods.
     */
    public static final void notifyCompletedIfFull(CodeVerificationView codeVerificationView){
        codeVerificationView.notifyCompleted();
    }

    public static final void focusInput(CodeVerificationView codeVerificationView,int index){
        codeVerificationView.focusInputAt(index);
    }

    public static final int nextEmptyIndexOf(CodeVerificationView codeVerificationView){
        return codeVerificationView.getNextEmptyInputIndex();
    }

    /**
     * Receives onCompleted when every box is filled, and onIncomplete after a character still
     * leaves a box empty.
     */
    public interface VerificationCodeListener {

        void onCompleted();

        void onIncomplete();
    }

}
