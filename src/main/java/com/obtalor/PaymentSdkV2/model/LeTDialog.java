/*
 * Builds a full-screen translucent dialog with an Alipay button, a WeChat button and a close icon,
 * and reports the choice through CheckLetListener once the dialog goes away. show() first shows
 * the window, then builds the whole view tree in code, then attaches the click handlers. Each
 * button click records its type in curClickType and dismisses. dismiss() turns that record into
 * the listener's numbering, so the choice is delivered only on dismissal.
 */
package com.obtalor.PaymentSdkV2.model;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtalor.PaymentSdkV2.dialog.BaseDialog;

public class LeTDialog extends BaseDialog{
	
	/**
	 * These internal click codes differ from the listener's numbering: dismiss() reports Alipay as
	 * 0, WeChat as 1 and a close without a choice as 2.
	 */
	private static final int WXPAY_TYPE = 0;
	private static final int ALIPAY_TYPE = 1;
	
	private Context mContext = null;
	private int curWidth = 0;
	//按钮
	private ImageView ivWxpay = null; 
	private ImageView ivAlipay = null;
	private ImageView ivClose = null;
	//按钮回调接口
	private CheckLetListener listener = null;
	private int buttonNum = 2;//级别为2，1表示有一个按钮和显示的内容，2表示有两个按钮和显示的内容；
	private String showText = "";
	private int curClickType = -1;//当前点击的类型：-1表示没有点击按钮（点击关闭），1表示点击的是支付宝按钮，0表示点击的是微信按钮
	public LeTDialog(Context context,int buttonNum,String showText,CheckLetListener listener) {
		// The translucent, no-title, fullscreen theme lets the window cover the whole screen, so
		// the root layout can center the panel in it.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mContext = context;
		this.listener = listener;//回调接口
		// Whatever buttonNum is passed, the field is set to 2, so initView always adds the WeChat
		// button.
		this.buttonNum = 2;
		this.showText = showText;
	}
	
	@Override
	public void show() {
		super.show();
		// initView must run before setFunction, because setFunction attaches listeners to the
		// image views that initView creates; in the other order the listener calls would throw a
		// NullPointerException.
		initView();
		setFunction();
	}
	
	private void initView(){
		// curWidth takes the smaller of width and height, so the panel fits in either orientation;
		// for example 1280 by 720 gives a curWidth of 720.
		if(width > height){
			curWidth = height;
		}else{
			curWidth = width;
		}
		getWindow().setBackgroundDrawable(util.getDrawable("assets/Letpay/translate.png"));
		RelativeLayout root = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(rootParams);
		
		RelativeLayout layout = new RelativeLayout(mContext);
		// The panel is 7/8 of curWidth wide and centered; the multiplication runs before the
		// integer division, so a curWidth of 720 gives 630.
		RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(
				curWidth*7/8,ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.setLayoutParams(layoutParams);
		
		//标题栏
		RelativeLayout rlTitle = new RelativeLayout(mContext);
		// This id is what the BELOW rule on rlContent refers to, which places the content under
		// the title bar; both values must stay equal.
		rlTitle.setId(0x1007);
		RelativeLayout.LayoutParams rlTitleParams = new RelativeLayout.LayoutParams(
				curWidth*7/8,ViewGroup.LayoutParams.WRAP_CONTENT);
		rlTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlTitle.setLayoutParams(rlTitleParams);
		rlTitle.setBackgroundDrawable(util.getDrawable("assets/Letpay/draw_mail_title.png",scale));
		//关闭按钮
		ivClose = new ImageView(mContext);
		RelativeLayout.LayoutParams ivCloseParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		ivCloseParams.setMargins(0, this.getWidth(15), this.getWidth(35), 0);
		ivCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivCloseParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ivClose.setLayoutParams(ivCloseParams);
		ivClose.setImageDrawable(util.getDrawable("assets/Letpay/draw_mail_detail_close.png",0.5f));
		//标题内容
		TextView tvTitle =new TextView(mContext);
		RelativeLayout.LayoutParams tvTitleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		tvTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tvTitleParams.setMargins(0, this.getWidth(20), 0, this.getWidth(20));
		tvTitle.setLayoutParams(tvTitleParams);
		tvTitle.setText("");
		tvTitle.setTextSize(20);
		tvTitle.getPaint().setFakeBoldText(true);
		//内容栏
		RelativeLayout rlContent = new RelativeLayout(mContext);
		// The content area has a fixed size of 7/8 by 1/2 of curWidth, for example 630 by 360 when
		// curWidth is 720.
		RelativeLayout.LayoutParams rlContentParams = new RelativeLayout.LayoutParams(
				curWidth*7/8,curWidth*1/2);
		rlContentParams.addRule(RelativeLayout.BELOW, 0x1007);
		rlContent.setLayoutParams(rlContentParams);
		rlContent.setBackgroundDrawable(util.getDrawable("assets/Letpay/draw_mail_detail_bg.png",scale));
		//第一行
		LinearLayout llLine_3_1 = new LinearLayout(mContext);
		llLine_3_1.setGravity(Gravity.CENTER);
		// The button row is 3/4 of curWidth wide, which is 540 for a curWidth of 720, and is
		// centered inside the content area.
		RelativeLayout.LayoutParams llLine_3_1Params = new RelativeLayout.LayoutParams(
				curWidth*3/4,ViewGroup.LayoutParams.WRAP_CONTENT);
		llLine_3_1Params.setMargins(0, this.getWidth(80), 0, this.getWidth(40));
		llLine_3_1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llLine_3_1.setLayoutParams(llLine_3_1Params);
		llLine_3_1.setOrientation(LinearLayout.HORIZONTAL);
		//按钮布局参数
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// Both button cells share these params with weight 1, so when both are present each takes
		// half of the row's width.
		btnParams.weight = 1;
		
		LinearLayout llAlipay = new LinearLayout(context);
		llAlipay.setGravity(Gravity.CENTER);
		llAlipay.setLayoutParams(btnParams);
		
		//支付宝按钮
		ivAlipay = new ImageView(context);
		LinearLayout.LayoutParams ivAlipayParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		ivAlipay.setLayoutParams(ivAlipayParams);
		ivAlipay.setBackgroundDrawable(util.getDrawable("assets/Letpay/zfbpay.png",scale));

		LinearLayout llWxpay = new LinearLayout(context);
		llWxpay.setGravity(Gravity.CENTER);
		llWxpay.setLayoutParams(btnParams);
		
		//微信按钮
		ivWxpay = new ImageView(context);
		LinearLayout.LayoutParams ivWxpayParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		ivWxpay.setLayoutParams(ivWxpayParams);
		ivWxpay.setBackgroundDrawable(util.getDrawable("assets/Letpay/wxpay.png",scale));

		rlTitle.addView(tvTitle);//标题内容
		rlTitle.addView(ivClose);//关闭图标
		llAlipay.addView(ivAlipay);//支付宝按钮
		llLine_3_1.addView(llAlipay);
		// buttonNum is always 2 here, so the WeChat cell is always added to the right of the
		// Alipay cell.
		if(buttonNum == 2){
			llWxpay.addView(ivWxpay);//微信按钮
			llLine_3_1.addView(llWxpay);
		}
		layout. addView(rlTitle);
		layout.addView(rlContent);
		rlContent.addView(llLine_3_1);
		root.addView(layout);
		setContentView(root);
	}
	
	 @Override
	public void dismiss() {
		// The listener is called after the window is dismissed: with 0 after an Alipay click, 1
		// after a WeChat click, and 2 for any dismissal without a button click.
		super.dismiss();
		if(listener != null){
			if(curClickType == ALIPAY_TYPE){
				listener.onResult(0);
			}else if(curClickType == WXPAY_TYPE){
				listener.onResult(1);
			}else{
				listener.onResult(2);
			}
		}
	 }
	
	private void setFunction() {
		ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing leaves curClickType at -1, so dismiss() reports 2.
				LeTDialog.this.dismiss();
			}
		});
		ivWxpay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				curClickType = WXPAY_TYPE;
				LeTDialog.this.dismiss();
				
			}
		});
		ivAlipay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				curClickType = ALIPAY_TYPE;
				LeTDialog.this.dismiss();
				
			}
		});
	}

}
