package com.ralvazo.poem.validator;

import android.widget.EditText;

import com.andreabaccega.formedittextvalidator.Validator;
import com.andreabaccega.widget.FormEditText;

/**
 * Valid when the field holds a whole number greater than the number in the other field.
 */
public class GreaterThanValidate extends Validator {
    private final FormEditText other;

    public GreaterThanValidate(FormEditText other, String errorMessage) {
        super(errorMessage);
        this.other = other;
    }

    @Override
    public boolean isValid(EditText et) {
        try {
            return Long.parseLong(et.getText().toString().trim()) > Long.parseLong(other.getText().toString().trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
