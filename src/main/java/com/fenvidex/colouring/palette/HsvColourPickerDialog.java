/*
 * Shows a colour picker dialog fragment with a hue/saturation wheel, a value slider and an
 * optional transparency slider, previewing the result in a swatch. The caller sets initialColour,
 * initialAlpha, alphaEnabled and callback before showing it. onCreateView splits the start colour
 * into RGB (colour) and alpha (alpha), and each widget's listener updates one of them and repaints
 * the swatch. OK passes the recombined ARGB value to callback.
 */
package com.fenvidex.colouring.palette;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;

/**
 * HSV colour picker dialog
 */
public class HsvColourPickerDialog extends DialogFragment {

    /**
     * Interface definition for a callback to be invoked when a color is selected.
     */
    public static interface ColourCallback {
        /**
         * Receives a full ARGB int from the widgets; the dialog's own callback gets RGB plus the
         * chosen alpha.
         */
        void onColour(Integer colour);
    }

    public boolean alphaEnabled;

    // Set by the caller before show(): the starting colour (ARGB) and its alpha (0-255)
    public int initialColour;
    public int initialAlpha;
    
    // Selected colour and its alpha (0-255), kept separately
    public int colour;
    public int alpha;
    
    public View swatchView;
    public ColourCallback callback;

    public HSVValueSlider valueSlider;
    public HSVTransSlider transparencySlider;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Material_Light_Dialog_NoMinWidth);
        // The hosting activity must be a PackActivity, since its themeColor is read through a
        // cast.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(((PackActivity)getActivity()).themeColor));        
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setTitle(R.string.colour_picker_title);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hsv_color_picker_dialog, container);
        // Drops the alpha byte, so alpha comes only from initialAlpha.
        colour = initialColour & 0xffffff;
        alpha = initialAlpha;
        swatchView = v.findViewById(R.id.hsv_color_swatch);
        HSVColorWheel colorWheel = (HSVColorWheel) v.findViewById(R.id.hsv_color_wheel);
        valueSlider = (HSVValueSlider) v.findViewById(R.id.hsv_value_slider);
        transparencySlider = (HSVTransSlider) v.findViewById(R.id.hsv_trans_slider);
                
        // Combines alpha and RGB; addition matches a bitwise OR because the two parts never
        // overlap, so alpha 0x80 and colour 0x3366FF give 0x803366FF.
        swatchView.setBackgroundColor((alpha << 24) + colour);
        colorWheel.setColor(colour);
        // The wheel supplies only hue and saturation. This listener keeps the current brightness
        // (HSV value) and pushes the result to both sliders and the swatch, while the stored
        // colour changes through the value slider's listener.
        colorWheel.setListener(new ColourCallback() {
            @Override
            public void onColour(Integer colour) {
                
                final float [] hsv = new float[3];
                Color.colorToHSV(HsvColourPickerDialog.this.colour, hsv);
                
                final float[] newHsv = new float[3];
                Color.colorToHSV(colour, newHsv);
                
                // keep value - black to colour
                newHsv[2] = hsv[2];
                
                // strip alpha
                final int colourNoAlpha = Color.HSVToColor(0, newHsv) & 0xffffff;
                
                // update slider with value and full alpha (with given hue/sat)
                valueSlider.setColour(colour, true);
                transparencySlider.setColour((alpha << 24) + colourNoAlpha, true);
                
                // but show correct colour+alpha
                swatchView.setBackgroundColor(colourNoAlpha + (alpha << 24));
                
            }
        });
        valueSlider.setColour(colour, false);
        valueSlider.setListener(new ColourCallback() {
            @Override
            public void onColour(Integer colour) {
                // The value slider's colour becomes the selection; its alpha byte is masked off
                // when OK is pressed.
                HsvColourPickerDialog.this.colour = colour;
                swatchView.setBackgroundColor(colour + (alpha << 24));
            }
        });
        
        if (alphaEnabled) {
            transparencySlider.setVisibility(View.VISIBLE);
            transparencySlider.setColour((alpha << 24) + colour, false);
            transparencySlider.setListener(new ColourCallback() {
                @Override
                public void onColour(Integer colour) {
                    // The unsigned shift gives an alpha of 0-255 without sign extension for alpha
                    // values above 127.
                    HsvColourPickerDialog.this.alpha = colour >>> 24;
                    swatchView.setBackgroundColor(HsvColourPickerDialog.this.colour + (alpha << 24));
                }
            });
        } else {
            // Without the slider, alpha stays at initialAlpha.
            transparencySlider.setVisibility(View.GONE);
        }


        Button okButton = (Button) v.findViewById(R.id.hsv_ok_button);
        Button cancelButton = (Button) v.findViewById(R.id.hsv_cancel_button);
        
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Masks the stored colour in place and reports RGB plus alpha; callback is used
                // without a null check, so it must be set before OK is pressed.
                int colourNoAlpha = HsvColourPickerDialog.this.colour &= 0xffffff;
                callback.onColour(colourNoAlpha + (alpha << 24));
                getDialog().dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling back.
                getDialog().dismiss();
            }
        });
        return v;
    }

}
