/*
 * Wraps the color_picker layout in an AlertDialog: the wheel is linked to its saturation/value
 * bar, and both its colour and its old centre colour start at initialColor, so the wheel's centre
 * shows old beside new. Only the positive button reports back, reading the picker's colour at
 * click time; leaving the dialog any other way never calls the listener.
 */
package com.zenretra.base.painter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.zenretra.base.R;

/**
 * A colour wheel with a saturation/value bar, opened on the initial colour; OK hands the picked
 * colour to the listener.
 */
public class ColorPickerDialog extends AlertDialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	public ColorPickerDialog(Context context, final OnColorChangedListener listener, int initialColor) {
		super(context);
		setTitle(R.string.pick_color);
		View view = LayoutInflater.from(context).inflate(R.layout.color_picker, null);
		final ColorPicker picker = (ColorPicker) view.findViewById(R.id.picker);
		picker.addSVBar((SVBar) view.findViewById(R.id.svbar));
		picker.setColor(initialColor);
		picker.setOldCenterColor(initialColor);
		setView(view);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.colorChanged(picker.getColor());
			}
		});
	}
}
