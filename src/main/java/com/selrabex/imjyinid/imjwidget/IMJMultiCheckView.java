/*
 * Builds a horizontal row of tappable TextView buttons from XML attributes and keeps one index
 * selected. init reads the labels, optional integer values, images, backgrounds and colors, then
 * mysetChecks creates one TextView per label and makes this view each button's click listener.
 * Clicks and the public setters all go through changeSelection, which restyles the old and new
 * buttons, stores currentSelect and tells the listener, mapping indices to values when values were
 * given. onMeasure splits an exact width evenly among the buttons, or shrinks the row to their
 * total width.
 */
package com.selrabex.imjyinid.imjwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjyinid.R;

import java.util.ArrayList;
import java.util.List;

public class IMJMultiCheckView extends LinearLayout  implements View.OnClickListener {
    private int currentSelect;  //몇번째 요소가 선택되였는가를 가지는 변수
    private int numcheck;  //버튼count
    /**
     * Optional per-button images. init fills the first five slots from mcImage1 to mcImage5, and
     * mysetChecks enlarges the array when there are five or more buttons.
     */
    private Drawable[] mdraws = null;
    /**
     * Each pair is the normal and selected background for the first, inner and last buttons; init
     * loads the blue defaults and lets attributes replace any of them.
     */
    private Drawable leftBackground;
    private Drawable leftBackgroundOn;
    private Drawable middleBackground;
    private Drawable middleBackgroundOn;
    private Drawable rightBackground;
    private Drawable rightBackgroundOn;
    /**
     * Integer value per button index, or null when no mcChecksValue was given; when null, the
     * indices themselves serve as values.
     */
    private int[] mvalues = null;
    private OnValueChangedListener onValueChangedListener;


    /**
     * Label colors for unselected and selected buttons; both default to black.
     */
    private int checkTextColor;
    private int checkTextColorOn;

    public IMJMultiCheckView(Context context) {
        super(context);
        init(null, 0);
    }

    public IMJMultiCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public IMJMultiCheckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Buttons in display order, so an index into this list is the same index used by currentSelect
     * and mvalues.
     */
    private List<TextView> mTextChecks = new ArrayList<TextView>();
    /**
     * Resolves a resource name such as a string key to its id in the app package;
     * Resources.getIdentifier returns 0 when no resource matches.
     */
    public int getResourceId(String pVariableName, String pResname, Context pContext)
    {
        return pContext.getResources().getIdentifier(pVariableName, pResname, pContext.getPackageName());
    }

    /**
     * Must finish before any selection call, because changeSelection and onClick rely on
     * mTextChecks, numcheck and the backgrounds set here.
     */
    private void init(AttributeSet attrs, int defStyle) {
        String checks;
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.IMJMultiCheckView, defStyle, 0);

        //check1, check2, check3을 체크한다.
        if(a.hasValue(R.styleable.IMJMultiCheckView_mcChecksId))
        {
            // Each comma-separated name is looked up as a string resource, and its text becomes a
            // label. A name with no matching resource yields id 0, and getString then throws
            // Resources.NotFoundException.
            String resId = a.getString(R.styleable.IMJMultiCheckView_mcChecksId);  //check_1,check_2,chack_3
            String[] Res = resId.split(",");
            StringBuilder str = new StringBuilder();
            for (String res: Res) {
                int id = getResourceId(res,"string",getContext());
                String strid = getContext().getString(id);
                str.append(",");
                str.append(strid);
            }
            // Every label was prefixed with a comma, so only the leading one is dropped; labels X
            // and Y build ",X,Y", which becomes "X,Y".
            String out = str.toString().replaceFirst(",","");
            checks = out;
        }
        else if(a.hasValue(R.styleable.IMJMultiCheckView_mcChecks))
        {
            // A null string falls back to the three labels A, B and C, the same as when neither
            // label attribute is set.
            checks = a.getString(R.styleable.IMJMultiCheckView_mcChecks);//string //체크내용을 문자렬형태로
            if(checks == null)
                checks = "A,B,C";
        }
        else
        {
            checks = "A,B,C";
        }

        //또는 mcChecksValue=checkID당 값표식ID를 계획한다. 만일 이 모두가 없는 경우 련속적인 숫자값을 설정한다.
        String checksValues = null;
        // Values are optional; without them, listener callbacks and getSelectionValue report plain
        // indices.
        if(a.hasValue(R.styleable.IMJMultiCheckView_mcChecksValue))//체크값을 문자렬형태로
        {
            checksValues = a.getString(R.styleable.IMJMultiCheckView_mcChecksValue);
            if(checksValues == null)
                checksValues = null;
        }

        // Starting index. It is not checked against the button count, so a value outside 0 to
        // count-1 leaves every button unselected.
        currentSelect = a.getInt(R.styleable.IMJMultiCheckView_mcSelection, 0);
        //현재 체크된 위치를 정수형태로 설정.

        //첫체크 Drawbles을 설정한다.
        mdraws = new Drawable[5];
        // Any slot whose attribute is absent stays null, and that button is then shown as text
        // only.
        if(a.hasValue(R.styleable.IMJMultiCheckView_mcImage1))
            mdraws[0] = a.getDrawable(R.styleable.IMJMultiCheckView_mcImage1);
        if(a.hasValue(R.styleable.IMJMultiCheckView_mcImage2))
            mdraws[1] = a.getDrawable(R.styleable.IMJMultiCheckView_mcImage2);
        if(a.hasValue(R.styleable.IMJMultiCheckView_mcImage3))
            mdraws[2] = a.getDrawable(R.styleable.IMJMultiCheckView_mcImage3);
        if(a.hasValue(R.styleable.IMJMultiCheckView_mcImage4))
            mdraws[3] = a.getDrawable(R.styleable.IMJMultiCheckView_mcImage4);
        if(a.hasValue(R.styleable.IMJMultiCheckView_mcImage5))
            mdraws[4] = a.getDrawable(R.styleable.IMJMultiCheckView_mcImage5);

        leftBackground = ContextCompat.getDrawable(getContext(), R.drawable.mc_blue_stroke_left);
        if(a.hasValue(R.styleable.IMJMultiCheckView_mcLeftBackground))
            leftBackground = a.getDrawable(R.styleable.IMJMultiCheckView_mcLeftBackground);
        leftBackgroundOn = ContextCompat.getDrawable(getContext(), R.drawable.mc_blue_solid_left);
        if(a.hasValue(R.styleable.IMJMultiCheckView_mcLeftBackgroundOn))
            leftBackgroundOn = a.getDrawable(R.styleable.IMJMultiCheckView_mcLeftBackgroundOn);

        middleBackground = ContextCompat.getDrawable(getContext(), R.drawable.mc_blue_stroke_middle);
        if(a.hasValue(R.styleable.IMJMultiCheckView_mcMiddleBackground))
            middleBackground = a.getDrawable(R.styleable.IMJMultiCheckView_mcMiddleBackground);
        middleBackgroundOn = ContextCompat.getDrawable(getContext(), R.drawable.mc_blue_solid_middle);
        if(a.hasValue(R.styleable.IMJMultiCheckView_mcMiddleBackgroundOn))
            middleBackgroundOn = a.getDrawable(R.styleable.IMJMultiCheckView_mcMiddleBackgroundOn);

        rightBackground = ContextCompat.getDrawable(getContext(), R.drawable.mc_blue_stroke_right);
        if(a.hasValue(R.styleable.IMJMultiCheckView_mcRightBackground))
            rightBackground = a.getDrawable(R.styleable.IMJMultiCheckView_mcRightBackground);
        rightBackgroundOn = ContextCompat.getDrawable(getContext(), R.drawable.mc_blue_solid_right);
        if(a.hasValue(R.styleable.IMJMultiCheckView_mcRightBackgroundOn))
            rightBackgroundOn = a.getDrawable(R.styleable.IMJMultiCheckView_mcRightBackgroundOn);

        // Text colors are applied per button in mysetChecks and changeSelection.
        checkTextColor = a.getColor(R.styleable.IMJMultiCheckView_mcTextColor, Color.BLACK);
        checkTextColorOn = a.getColor(R.styleable.IMJMultiCheckView_mcTextColorOn, Color.BLACK);

        // The TypedArray is recycled only after every attribute has been read, since it cannot be
        // used afterwards.
        a.recycle();

        // Ten dp converted to pixels gives five dp of padding above and below the row.
        int tmpPadding = UnitConvert.dp2px(getContext(), 10);

        setOrientation(LinearLayout.HORIZONTAL);
        setPadding(0, tmpPadding/2, 0, tmpPadding/2);

        // Runs last because it needs the drawables, colors and starting selection read above.
        mysetChecks(checks, checksValues);//시초의 버튼화면구성
    }

    private void mysetChecks(String pText, String checksValue) {
        String[] textChecks = IMJString.split(pText, ',');

        // The button count comes from the label count, not from the number of values or images.
        numcheck = textChecks.length;
        if(IMJString.isEmpty(checksValue))
        {
            mvalues = null;
        }
        else
        {
            // Missing values fall back to the button index. With labels "A,B,C" and values
            // "10,20", mvalues becomes {10, 20, 2}.
            String[] atmp = IMJString.split(checksValue, ',');
            mvalues = new int[numcheck];
            for(int i=0;i<numcheck;i++)
                if(i < atmp.length)
                    mvalues[i] = IMJString.parseStringToInt(atmp[i]);
                else
                    mvalues[i] = i;
        }

        //버튼의 Drawable을 설정한다.
        if (numcheck >= mdraws.length)
        {
            // Grows the image array to one slot per button so mdraws[i] below stays in bounds.
            // With seven buttons it becomes seven slots, and slots 5 and 6 are null.
            Drawable[] tmps = new Drawable[numcheck];
            System.arraycopy(mdraws, 0, tmps, 0, mdraws.length);
            mdraws = tmps;
        }

        int tmpPadding = UnitConvert.dp2px(getContext(), 4);
        // One weight-1 LayoutParams object is shared by all buttons, so the row's width is divided
        // among them equally.
        LayoutParams tmpParent = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);

        // Clears children already in the row before the buttons are added.
        this.removeAllViews();
        for (int i=0; i<numcheck; i++)
        {
            TextView tmpText = new TextView(getContext());
            mTextChecks.add(tmpText);
            tmpText.setGravity(Gravity.CENTER);
            tmpText.setPadding(tmpPadding, 0, tmpPadding, 0);

            // Indices 6 and up, and buttons without an image, show only their label.
            if(i>=6 || mdraws[i] == null){
                tmpText.setText(textChecks[i]);
            }else if (textChecks[i].equals("null")){//textChange
                // A label of exactly "null" shows the image alone: an ImageSpan covers all four
                // characters of the placeholder text, so the image is drawn in place of those
                // characters.
                SpannableString tmpSpan = new SpannableString("span");
                Drawable d = mdraws[i];
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                tmpSpan.setSpan(span, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tmpText.setText(tmpSpan);
            }else{
                tmpText.setText(textChecks[i]);
                // Otherwise the image is drawn to the left of the label.
                tmpText.setCompoundDrawablesWithIntrinsicBounds(mdraws[i], null, null, null);
            }
            tmpText.setTextColor(currentSelect == i ? checkTextColorOn : checkTextColor);
            tmpText.setTextColor(currentSelect == i ? checkTextColorOn : checkTextColor);

            // The first button takes the left shape and the last the right shape. A single button
            // counts as first, and changeSelection picks shapes by the same rule.
            if(i==0)
                tmpText.setBackground((currentSelect == i) ? leftBackgroundOn : leftBackground);
            else if(i == numcheck-1)
                tmpText.setBackground((currentSelect == i) ? rightBackgroundOn : rightBackground);
            else
                tmpText.setBackground((currentSelect == i) ? middleBackgroundOn : middleBackground);

            tmpText.setLayoutParams(tmpParent);
            tmpText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            this.addView(tmpText);

            // Every button reports to onClick, which finds its index by identity.
            tmpText.setOnClickListener(this);     //text 등록리스너
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int wMode = MeasureSpec.getMode(widthMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        if (wMode == MeasureSpec.EXACTLY)
        {
            //너비가 정확히 지정되였을때 자식들에게 같은 너비를 나누어준다.
            int numchildren = this.getChildCount();
            if (numchildren == 0)
                return;
            // Integer division, so 301 px across 3 buttons gives each 100 px, and the remaining
            // pixel is left empty.
            int widthChild = this.getMeasuredWidth() / numchildren;

            for(int i=0; i < numchildren; i++)
            {
                TextView child = (TextView)this.getChildAt(i);
                child.setWidth(widthChild);
            }
        }
        else if(wMode == MeasureSpec.AT_MOST)
        {
            //너비가 상한으로만 주어졌을때 자식너비의 합을 너비로 한다.

            int numchildren = this.getChildCount();
            int wl = 0;
            int hl = 0;
            for(int i=0; i < numchildren; i++)
            {
                View child = this.getChildAt(i);
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                if (hl < h) hl = h;
                wl += w;
            }
            // The width becomes the sum of the buttons' measured widths, while the height from
            // super.onMeasure is kept.
            this.setMeasuredDimension(wl, this.getMeasuredHeight());
        }
    }

    @Override
    public void onClick(View v) {

        // Starts from the current index, so a view not found in the list leads to no change,
        // because changeSelection returns early on an equal index.
        int select = currentSelect;
        for(int i=0;i<numcheck;i++){
            TextView child = mTextChecks.get(i);
            if(v == child){
                select = i;
            }
        }
        changeSelection(select, true);
    }

    //선택현시변경
    private void changeSelection(int selection, boolean changeByHuman)
    {
        // Selecting the current index again does nothing and does not call the listener.
        if (selection == currentSelect)
            return;

        // The old button is restyled only if its index is in range; after an out-of-range
        // selection there is none to clear.
        if(currentSelect >= 0 && currentSelect < numcheck)
        {
            TextView tmp = mTextChecks.get(currentSelect);
            if (currentSelect == 0)
                tmp.setBackground(leftBackground);
            else if(currentSelect < numcheck-1)
                tmp.setBackground(middleBackground);
            else
                tmp.setBackground(rightBackground);

            tmp.setTextColor(checkTextColor);
        }

        int oldSelect = currentSelect;

        // An out-of-range index such as -1 is still stored below, which leaves no button
        // highlighted.
        if(selection >= 0 && selection < mTextChecks.size())
        {
            TextView tmp = mTextChecks.get(selection);
            if (selection == 0)
                tmp.setBackground(leftBackgroundOn);
            else if(selection < numcheck-1)
                tmp.setBackground(middleBackgroundOn);
            else
                tmp.setBackground(rightBackgroundOn);

            tmp.setTextColor(checkTextColorOn);
        }

        // currentSelect is stored before the listener runs, so getSelection inside the callback
        // returns the new index.
        currentSelect = selection;

        if(onValueChangedListener != null)
        {
            int nOldValue = oldSelect;
            int nNewValue = currentSelect;
            // With values set, indices map to them. Going from 0 to 2 with {10,20,30} reports 10
            // and 30. Out-of-range indices are reported as they are.
            if(mvalues != null)
            {
                if(oldSelect >= 0 && oldSelect < mvalues.length)
                    nOldValue = mvalues[oldSelect];
                if(currentSelect >= 0 && currentSelect < mvalues.length)
                    nNewValue = mvalues[currentSelect];
            }
            // changeByHuman is true for taps through onClick and false for setSelection and
            // setSelectionValue.
            onValueChangedListener.onValueChanged(this, nOldValue, nNewValue, changeByHuman);
        }
    }

    public int getSelection()
    {
        return currentSelect;
    }
    /**
     * Takes an index and notifies the listener with changeByHuman set to false.
     */
    public void  setSelection(int value)
    {
        changeSelection(value, false);
    }
    public int getSelectionValue()
    {
        // An out-of-range index is returned as it is, even when values are set.
        return (mvalues==null || currentSelect < 0 || currentSelect >= mvalues.length)? currentSelect:mvalues[currentSelect];
    }

    /**
     * With values set, this selects the first index holding the value; a value not present changes
     * nothing. Without values, the argument is used as an index.
     */
    public void  setSelectionValue(int value)   //mvalues에 그 Value가 있으면 pos설정
    {
        if(mvalues == null)
        {
            changeSelection(value, false);
        }
        else
        {
            for(int i=0;i<mvalues.length;i++)
            {
                if(mvalues[i] == value)
                {
                    changeSelection(i, false);
                    break;
                }
            }
        }
    }

    public OnValueChangedListener getOnValueChangedListener()
    {
        return onValueChangedListener;
    }
    /**
     * Replaces any earlier listener; passing null stops notifications, since changeSelection
     * checks for null.
     */
    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener)
    {
        this.onValueChangedListener = onValueChangedListener;
    }
}
