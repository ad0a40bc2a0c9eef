/*
 * Sends dialog requests through a Handler, so HalfScreenInputDialog is built and shown on that
 * Handler's thread, and keeps at most one of its dialogs open at a time. StartInputDialogHandler
 * must run first, on a thread that has a Looper. showInputDialog then parses its string arguments,
 * wraps them in an EditBoxMessage with what 1, and posts it. hideEditBoxMessage dismisses the
 * tracked dialog and reports cancel code 10046.
 */
package com.cyrilor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenrelia.KYPlatform;

public class InputDialogHelper {
	
    /**
     * Static, so every helper instance shares it, and the last StartInputDialogHandler call
     * decides the thread and context.
     */
    private static Handler _handler = null;
    private HalfScreenInputDialog _showDialog = null;

    /// <summary>
    /// Init editbox helper.
    /// </summary>
    /// <param name="pContext">activity</param>
    public void StartInputDialogHandler(final Context pContext)
    {

        // Bound to the calling thread's Looper; messages whose what is not 1 are ignored.
        _handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if (msg.what == 1)
                {
                    showEditBoxMessage(pContext, msg);
                }
            }
        };
    }
	
	/// <summary>
    /// Show dialog.
    /// </summary>
	/*
	content：       输入框中的文本
	maxLength：     最大输入字符数量
	posx：          输入框位于屏幕的X坐标
	posy：          输入框位于屏幕的y坐标
	size：          输入框字体大小
	width：         输入框宽度
	height：        输入框高度
	*/
    public void showInputDialog(final Activity pActivity, String content, String maxLength, String posx ,String posy, String size,String width,String height)
    {

        Message msg = new Message();
        msg.what = 1;
		//解析传递过来的参数
		final int x = Integer.parseInt(posx);
		final int y = Integer.parseInt(posy);
		final int maxLenth = Integer.parseInt(maxLength);
		final int dpSize = Integer.parseInt(size);
		final int Width = Integer.parseInt(width);
		final int Height = Integer.parseInt(height);
		msg.obj = new HalfScreenInputDialog.EditBoxMessage(pActivity,content,0,1,0,maxLenth,x,y,dpSize,Width,Height);
        // Relies on StartInputDialogHandler having set _handler.
        _handler.sendMessage(msg);
    }

    private void showEditBoxMessage(Context pContext, Message msg)
    {
        // An older dialog is dismissed before the new one is made, so only one dialog opened by
        // this helper is shown.
        if (_showDialog != null) {
            _showDialog.dismiss();
        }
        HalfScreenInputDialog.EditBoxMessage message = (HalfScreenInputDialog.EditBoxMessage)msg.obj;
		// Passes the fixed codes 6, 1 and 0 (single-line text, no suggestions, Send key) instead
		// of the message's inputMode, inputFlag and returnType, and uses the context from
		// StartInputDialogHandler.
		_showDialog = new HalfScreenInputDialog(pContext,"",message.content, 6, 1, 0, message.maxLength, message.posx, message.posy, message.size, message.width, message.height);
		
        _showDialog.show();

    }
	
	/// <summary>
    /// Hide dialog.
    /// </summary>
    public void hideEditBoxMessage()
    {
        // The cancel code 10046 is sent only when a dialog is tracked; otherwise this only logs.
        if (_showDialog != null) {
            _showDialog.dismiss();
            _showDialog = null;
			Log.i("FNSDKUnity", "hide has");		
			KYPlatform.callback(10046, "");
			Log.d("###CanelInput:", "这里写死一直返回为空");
        } else {
			Log.i("FNSDKUnity", "hide null");		
		}

    }
}
