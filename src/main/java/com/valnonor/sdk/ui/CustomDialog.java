/*
 * Dialog with a transparent, title-less window whose setters return the dialog, so callers chain
 * layout, size, position, text and listeners in one expression. The layout and its views are found
 * by resource name through MResource, so setLayoutId must come before any setter that looks up a
 * view by id. The two nested handlers adapt Android's click and dismiss callbacks to the simpler
 * interfaces declared here.
 */
package com.valnonor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

public class CustomDialog extends Dialog {
	private final Context context;
	private View contentView;
	private boolean cancelableOnTouchOutside = true;
	private int gravity = Gravity.CENTER;
	private int dialogWidth = LinearLayout.LayoutParams.WRAP_CONTENT; // 宽高默认WRAP_CONTENT
	private int dialogHeight = LinearLayout.LayoutParams.WRAP_CONTENT;

	public CustomDialog(Context context) {
		super(context);
		this.context = context;
		// Field initializers have run by this point, so cancelableOnTouchOutside is already true
		// when the style is applied.
		initializeDialogStyle();
	}

	/**
	 * Runs from the constructor, before any content is set, as requestWindowFeature requires;
	 * calling it after setLayoutId would throw.
	 */
	private void initializeDialogStyle() {
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 透明背景
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.TRANSPARENT);
		getWindow().setBackgroundDrawable(drawable);
		// 暗化背景
		setBackgroundDimAmount(0.2f);
		// 触摸外部消失
		setCanceledOnTouchOutside(cancelableOnTouchOutside);
	}

	// 获取EditText
	public EditText getEditText(String name){
		return getViewById(name);
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getViewById(String name) {
		// Returns null when the view is not in the current layout; the cast is unchecked, so a
		// wrong target type fails at the caller's assignment.
		return (V) findViewById(MResource.getIdByName(getContext(), "id", name));
	}

	// 设置背景暗化程度
	public CustomDialog setBackgroundDimAmount(float amount) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = amount;
		return this;
	}

	// 设置点击事件
	public CustomDialog setClickListener(String id, DialogButtonClickListener listener) {
		// The id must exist in the layout, or the next line throws; setText and setVisibility by
		// id have the same precondition.
		View view = getViewById(id);
		view.setOnClickListener(new DialogClickHandler(this, listener));
		return this;
	}

	// 设置关闭监听
	public CustomDialog setDismissListener(DialogDismissListener listener) {
		setOnDismissListener(new DialogDismissHandler(this, listener));
		return this;
	}

	// 设置位置
	public CustomDialog setGravity(int gravity) {
		getWindow().setGravity(gravity);
		return this;
	}

	// 设置布局
	public CustomDialog setLayoutId(String layoutId) {
		// With attachToRoot true, inflate returns the new FrameLayout, so contentView is that
		// wrapper, and the inflated layout keeps its own size attributes.
		contentView = LayoutInflater.from(context)
				.inflate(MResource.getLayoutId(context, layoutId), new FrameLayout(context), true);
		getWindow().setContentView(contentView);
		return this;
	}

	// 设置宽高
	public CustomDialog setLayoutParams(ViewGroup.LayoutParams params) {
		// Only width and height are read and handed to the window; any other field of params is
		// ignored.
		int width = params.width;
		int height = params.height;
		getWindow().setLayout(width, height);
		return this;
	}

	// 设置文字
	public CustomDialog setText(String id, CharSequence text) {
		TextView textView = getViewById(id);
		textView.setText(text);
		return this;
	}

	// 设置可见性
	public CustomDialog setVisibility(View view, boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		view.setVisibility(visibility);
		return this;
	}

	// 设置可见性（重载：通过id）
	public CustomDialog setVisibility(String id, boolean visible) {
		View view = getViewById(id);
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public CustomDialog createDialog(){
		// After this, neither the back key nor a touch outside closes the dialog, so code must
		// dismiss it.
		setCancelable(false);
		return this;
	}

	// 按钮点击回调
	public interface DialogButtonClickListener {
		void onDialogButtonClick(CustomDialog dialog, View v);
	}

	// 关闭回调
	public interface DialogDismissListener {
		void onDismiss();
	}

	private static class DialogDismissHandler implements OnDismissListener {
		private final DialogDismissListener dismissListener;

		public DialogDismissHandler(CustomDialog dialog, DialogDismissListener listener) {
			this.dismissListener = listener;
		}
		@Override
		public void onDismiss(DialogInterface dialog) {
			// The DialogInterface argument is not passed on, so listeners get no reference to the
			// dialog.
			dismissListener.onDismiss();
		}
	}

	private static class DialogClickHandler implements View.OnClickListener {
		private final CustomDialog dialog;
		private final DialogButtonClickListener clickListener;

		public DialogClickHandler(CustomDialog dialog, DialogButtonClickListener listener) {
			this.dialog = dialog;
			this.clickListener = listener;
		}

		@Override
		public void onClick(View v) {
			// Hands over the owning CustomDialog so the listener can call the name-based setters
			// on it.
			clickListener.onDialogButtonClick(dialog, v);
		}
	}
}
