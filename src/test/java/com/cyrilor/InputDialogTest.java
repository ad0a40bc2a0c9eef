package com.cyrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fenrelia.GameHost;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {
    private GameHost host;
    private InputDialogHelper helper;

    @Before
    public void setUp() {
        host = GameHost.start(true);
        helper = new InputDialogHelper();
        helper.StartInputDialogHandler(host.activity);
    }

    /** Shows the dialog as the game does and returns its row: the field, confirm, cancel. */
    private ViewGroup show(String content) {
        helper.showInputDialog(host.activity, content, "5", "10", "20", "12", "300", "40");
        GameHost.idle();
        HalfScreenInputDialog dialog = (HalfScreenInputDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void inputDialogReportsTypingAndConfirm() {
        ViewGroup row = show("hi");
        EditText field = (EditText) row.getChildAt(0);
        assertEquals("hi", field.getText().toString());
        field.append("!");
        row.getChildAt(1).performClick();
        assertEquals(List.of("10041 hi!", "10042 hi!"), host.calls);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lengthLimitCancelEditorActionTouchOutsideAndHide() {
        EditText field = (EditText) show("").getChildAt(0);
        field.setText("abcdefgh");
        assertEquals("abcde", field.getText().toString());
        host.calls.clear();
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(List.of("10042 abcde"), host.calls);

        show("x").getChildAt(2).performClick();
        show("x");
        ShadowDialog.getLatestDialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 7, 0));
        assertEquals(List.of("10042 abcde", "10046 ", "10044 5_7"), host.calls);

        helper.hideEditBoxMessage();
        helper.hideEditBoxMessage();
        assertEquals("10046 ", host.calls.get(3));
        assertEquals(4, host.calls.size());
    }

    @Test
    public void numericPasswordKeepsTheNumberClass() {
        HalfScreenInputDialog dialog = new HalfScreenInputDialog(host.activity, "", "1", 2, 0, 0, 0, 0, 0, 20, 300, 40);
        dialog.show();
        EditText field = (EditText) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_VARIATION_PASSWORD, field.getInputType());
    }
}
