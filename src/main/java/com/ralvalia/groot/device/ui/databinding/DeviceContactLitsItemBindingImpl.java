/*
 * Binds one contact-list row, feeding a PeoPleEntity, the ContactListAdapter and the row position
 * into a checkbox, a letter header and name and phone texts. Each setter stores its value, sets
 * one bit in mDirtyFlags and requests a rebind. executeBindings later copies and clears those bits
 * under the object lock and writes only the views those bits affect. A person change or a full
 * invalidate refreshes the checkbox and all three texts, while any change also recomputes whether
 * the letter header is visible.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.ralvalia.groot.device.ui.BR;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.ui.adapter.ContactListAdapter;
import com.ralvalia.groot.global.model.entity.PeoPleEntity;

public class DeviceContactLitsItemBindingImpl extends DeviceContactLitsItemBinding  {

    /**
     * No included layouts are merged into this row.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null means no view is located by id; mapBindings finds every bound view through its binding
     * tag.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;

    public DeviceContactLitsItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills a 5-slot array, one slot per bound view,
        // which the other constructor unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public DeviceContactLitsItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root ConstraintLayout, 1 the letter text, 2 the checkbox, 3 the name text
        // and 4 the phone text; the 0 passed first means no observable fields are registered, so
        // onFieldChange has nothing to react to.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[1]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[3]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[4]
            );
        // The views were found through their tags during mapping; once the references are held,
        // the tags are cleared.
        this.checkBox.setTag(null);
        this.rootLayout.setTag(null);
        this.primaryText.setTag(null);
        this.secondaryText.setTag(null);
        this.tertiaryText.setTag(null);
        // Links the root view to this binding so the binding can later be looked up from the view.
        setRootTag(root);
        // Marks everything dirty so the first pass fills every view even if no variable is ever
        // set.
        invalidateAll();
    }

    /**
     * Bit 0x8 means a full refresh; executeBindings tests it through both the 0x9 and 0xf masks,
     * so it updates the checkbox, the texts and the letter visibility together.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAdapter(@Nullable com.ralvalia.groot.device.ui.adapter.ContactListAdapter Adapter) {
        this.mAdapter = Adapter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.adapter);
        super.requestRebind();
    }
    @Override
    public void setPerson(@Nullable com.ralvalia.groot.global.model.entity.PeoPleEntity Person) {
        this.mPerson = Person;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.person);
        super.requestRebind();
    }
    @Override
    public void setPosition(@Nullable Integer Position) {
        this.mPosition = Position;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.position);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing in one locked step means a setter on another thread either lands in
        // this snapshot or leaves its bit for the next pass, and is never wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The variables are read once into locals so the whole pass works from a single set of
        // values.
        PeoPleEntity person = mPerson;
        ContactListAdapter adapter = mAdapter;
        Integer position = mPosition;
        String personPhone;
        boolean personUnCheck;
        Drawable checkBoxBackground;
        String personLetter;
        int letterVisibility;
        boolean checkBoxEnabled;
        String personName;

        // 0xf covers all four input bits; with none of them set, every value falls back to the
        // defaults in the else branch and neither write block runs.
        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0x9L) != 0) {
                Boolean unCheck;
                if (person != null) {
                    // read person.getUnCheck(), person.getPhone() and person.getName()
                    unCheck = person.getUnCheck();
                    personPhone = person.getPhone();
                    personName = person.getName();
                } else {
                    unCheck = null;
                    personPhone = null;
                    personName = null;
                }
                // safeUnbox turns a null unCheck, including the one set for a null person, into
                // false.
                personUnCheck = ViewDataBinding.safeUnbox(unCheck);
                if ((dirtyFlags & 0x9L) != 0) {
                    // Bit 0x10 records the unCheck-false branch and later decides whether isCheck
                    // is read.
                    if (personUnCheck) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                    }
                }
                // Example: unCheck true gives a disabled box with ic_item_check_normal as its
                // background; unCheck false gives an enabled box with ic_item_check_selected.
                checkBoxEnabled = !personUnCheck;
                checkBoxBackground = AppCompatResources.getDrawable(checkBox.getContext(), personUnCheck ? R.drawable.ic_item_check_normal : R.drawable.ic_item_check_selected);
            } else {
                // Reached when only the adapter or position changed; these defaults are never
                // written, because the 0x9 write block below is skipped.
                personPhone = null;
                checkBoxBackground = null;
                personName = null;
                personUnCheck = false;
                checkBoxEnabled = false;
            }
            // The letter is read on every change, since the section match depends on both the
            // letter and the position.
            personLetter = person != null ? person.getLetter() : null;
            // A null position unboxes to 0, and a null adapter counts as no match, which hides the
            // letter.
            int positionValue = ViewDataBinding.safeUnbox(position);
            boolean adapterMatchesSectionIndex = adapter != null ? adapter.matchesSectionIndex(personLetter, positionValue) : false;
            if ((dirtyFlags & 0xfL) != 0) {
                if (adapterMatchesSectionIndex) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
            }
            // the letter is shown only where the adapter reports a section match
            letterVisibility = adapterMatchesSectionIndex ? View.VISIBLE : View.GONE;
        } else {
            personName = null;
            personPhone = null;
            checkBoxBackground = null;
            personLetter = null;
            letterVisibility = View.VISIBLE;
            checkBoxEnabled = false;
            personUnCheck = false;
        }
        // person.isCheck() only matters while person.getUnCheck() is false
        boolean personIsCheck = (dirtyFlags & 0x10L) != 0 ? ViewDataBinding.safeUnbox(person != null ? person.isCheck() : null) : false;
        // Example: unCheck true forces checked to true; unCheck false with isCheck null gives
        // false through safeUnbox.
        boolean checkBoxChecked = (dirtyFlags & 0x9L) != 0 ? (personUnCheck ? true : personIsCheck) : false;

        // Only a person change or a full refresh writes the checkbox and the texts; primaryText
        // carries the letter.
        if ((dirtyFlags & 0x9L) != 0) {
            CompoundButtonBindingAdapter.setChecked(checkBox, checkBoxChecked);
            checkBox.setEnabled(checkBoxEnabled);
            ViewBindingAdapter.setBackground(checkBox, checkBoxBackground);
            TextViewBindingAdapter.setText(primaryText, personLetter);
            TextViewBindingAdapter.setText(secondaryText, personName);
            TextViewBindingAdapter.setText(tertiaryText, personPhone);
        }
        // Example: after setPosition alone the flags are 0x4, so this visibility write is the only
        // view update in the pass.
        if ((dirtyFlags & 0xfL) != 0) {
            this.primaryText.setVisibility(letterVisibility);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.adapter == variableId) {
            setAdapter((com.ralvalia.groot.device.ui.adapter.ContactListAdapter) variable);
        } else if (BR.person == variableId) {
            setPerson((com.ralvalia.groot.global.model.entity.PeoPleEntity) variable);
        } else if (BR.position == variableId) {
            setPosition((Integer) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
