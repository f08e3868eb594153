/*
 * Declares the contact row binding and stores its check box, root layout and three text views as
 * final fields. The person, position and adapter fields start null, and nothing in this class
 * assigns them. The abstract setters are the declared way to supply those three values.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.device.ui.adapter.ContactListAdapter;
import com.ralvalia.groot.global.model.entity.PeoPleEntity;

public abstract class DeviceContactLitsItemBinding extends ViewDataBinding {
    public final android.widget.CheckBox checkBox;
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    public PeoPleEntity mPerson;
    public final com.ralvalia.groot.base.ui.widgets.RyTextView primaryText;
    /**
     * An Integer rather than an int, so it can hold null as well as a row index.
     */
    public Integer mPosition;
    public final com.ralvalia.groot.base.ui.widgets.RyTextView secondaryText;
    public final com.ralvalia.groot.base.ui.widgets.RyTextView tertiaryText;
    public ContactListAdapter mAdapter;

    /**
     * Each view passed in is kept in a final field, so these references stay fixed for the
     * binding's lifetime.
     */
    public DeviceContactLitsItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.CheckBox checkBox
        , androidx.constraintlayout.widget.ConstraintLayout rootLayout
        , com.ralvalia.groot.base.ui.widgets.RyTextView primaryText
        , com.ralvalia.groot.base.ui.widgets.RyTextView secondaryText
        , com.ralvalia.groot.base.ui.widgets.RyTextView tertiaryText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.checkBox = checkBox;
        this.rootLayout = rootLayout;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
    }


    public abstract void setPerson(PeoPleEntity person);


    public abstract void setPosition(Integer position);


    public abstract void setAdapter(ContactListAdapter adapter);

}
