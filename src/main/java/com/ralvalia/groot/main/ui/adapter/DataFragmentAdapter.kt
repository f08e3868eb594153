/*
 * Shows a list of health-data cards in which each DataEntity gets its own layout according to its
 * item type, with the values filled in through data binding. For each row, onBindViewHolder first
 * attaches a binding to the item view and then runs the base adapter's pass, which calls convert.
 * convert hands the row to bindItemView, which picks the entity class from the binding class and
 * sets the entity, and for some layouts sets this adapter too. The public helpers is12HourFormat,
 * divideByThousand and formatTimeOfDay are there for layouts that are given the adapter.
 */
package com.ralvalia.groot.main.ui.adapter

import android.content.ContentResolver
import android.provider.Settings
import android.view.View

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralvalia.groot.lib.common.util.ExceptionUtils
import com.ralvalia.groot.lib.common.util.TimeFormat
import com.ralvalia.groot.lib.log.Logger
import com.ralvalia.groot.main.model.entity.BloodOxygenEntity
import com.ralvalia.groot.main.model.entity.CalorieEntity
import com.ralvalia.groot.main.model.entity.DataEntity
import com.ralvalia.groot.main.model.entity.EnergyEntity
import com.ralvalia.groot.main.model.entity.HeartRateEntity
import com.ralvalia.groot.main.model.entity.PressureEntity
import com.ralvalia.groot.main.model.entity.SleepEntity
import com.ralvalia.groot.main.model.entity.StepEntity
import com.ralvalia.groot.main.ui.R
import com.ralvalia.groot.main.ui.databinding.MainItemBloodBinding
import com.ralvalia.groot.main.ui.databinding.MainItemCalorieBinding
import com.ralvalia.groot.main.ui.databinding.MainItemEnergyBinding
import com.ralvalia.groot.main.ui.databinding.MainItemPressureBinding
import com.ralvalia.groot.main.ui.databinding.MainItemRateBinding
import com.ralvalia.groot.main.ui.databinding.MainItemSleepBinding
import com.ralvalia.groot.main.ui.databinding.MainItemStepBinding

import java.math.BigDecimal

class DataFragmentAdapter(dataList: List<DataEntity>) :
    BaseMultiItemQuickAdapter<DataEntity, BaseViewHolder>(dataList) {

    /**
     * Setting this property later only changes the field, because the setter does not pass the new
     * list to the base adapter.
     */
    var dataList: List<DataEntity> = dataList

    /**
     * These type numbers must match the ones used in convert and onBindViewHolder, which switch on
     * the same values.
     */
    init {
        // 条目类型 -> 布局
        addItemType(1, R.layout.u)
        addItemType(7, R.layout.y)
        addItemType(2, R.layout.x)
        addItemType(3, R.layout.w)
        addItemType(4, R.layout.s)
        addItemType(5, R.layout.z)
        addItemType(6, R.layout.t)
    }

    /**
     * Every registered type is bound the same way, and an item with any other type is left
     * unbound. Type 4 also registers child view i0 each time it binds, so taps on it go to the
     * adapter's child-click listener.
     */
    override fun convert(helper: BaseViewHolder, item: DataEntity?) {
        when (helper.itemViewType) {
            1 -> {
                bindItemView<ViewDataBinding>(helper.itemView, item)
            }
            7 -> {
                bindItemView<ViewDataBinding>(helper.itemView, item)
            }

            4 -> {
                bindItemView<ViewDataBinding>(helper.itemView, item)
                helper.addOnClickListener(R.id.i0)
            }
            2 -> {
                bindItemView<ViewDataBinding>(helper.itemView, item)
            }
            3 -> {
                bindItemView<ViewDataBinding>(helper.itemView, item)
            }
            6 -> {
                bindItemView<ViewDataBinding>(helper.itemView, item)
            }
            5 -> {
                bindItemView<ViewDataBinding>(helper.itemView, item)
            }
        }
    }

    /**
     * Binding only works if a binding is already attached to the view, which onBindViewHolder
     * does. If no binding is found, nothing is set and null is returned. Each entity is cast with
     * as?, so an entity of the wrong class is set as null rather than throwing.
     */
    fun <T : ViewDataBinding> bindItemView(view: View, item: DataEntity?): T? {
        val binding: ViewDataBinding? = DataBindingUtil.getBinding<ViewDataBinding>(view)
        if (binding != null) {
            if (binding is MainItemEnergyBinding) {
                binding.setEntity(item as? EnergyEntity)
                // Energy, heart-rate, pressure, blood-oxygen and calorie layouts also get the
                // adapter, so their expressions can reach its helpers.
                binding.setAdapter(this)
            } else if (binding is MainItemSleepBinding) {
                binding.setEntity(item as? SleepEntity)
            } else if (binding is MainItemRateBinding) {
                binding.setEntity(item as? HeartRateEntity)
                binding.setAdapter(this)
            } else if (binding is MainItemPressureBinding) {
                binding.setEntity(item as? PressureEntity)
                binding.setAdapter(this)
            } else if (binding is MainItemBloodBinding) {
                binding.setEntity(item as? BloodOxygenEntity)
                binding.setAdapter(this)
            } else if (binding is MainItemStepBinding) {
                binding.setEntity(item as? StepEntity)
            } else if (binding is MainItemCalorieBinding) {
                binding.setEntity(item as? CalorieEntity)
                binding.setAdapter(this)
            }
            // Applies the new values right away rather than on the next frame, so a recycled row
            // does not briefly show the previous item.
            binding.executePendingBindings()
        }
        return binding as T?
    }

    fun is12HourFormat(): Boolean {
        val cv: ContentResolver = mContext.contentResolver
        val strTimeFormat = android.provider.Settings.System.getString(cv, Settings.System.TIME_12_24)
        // The result is true only for the exact value "12", so a null or "24" setting gives the
        // 24-hour format.
        return "12" == strTimeFormat//12小时制
    }

    fun divideByThousand(value: Int, scale: Int): Int {
        val dividend: BigDecimal = BigDecimal.valueOf(value.toLong())
        val thousand: BigDecimal = BigDecimal.valueOf(1000)
        // Rounds half up at the given scale, and toInt then drops any fraction. Examples: 2500
        // with scale 0 gives 2.5, which rounds to 3. 2950 with scale 1 gives 2.95 → 3.0 → 3, but
        // with scale 2 it stays 2.95 → 2. -2500 with scale 0 gives -3.
        val quotient: BigDecimal = dividend.divide(thousand, scale, BigDecimal.ROUND_HALF_UP)
        return quotient.toInt()
    }

    /**
     * 格式化时间，12小时制时附加上午/下午
     * @return string
     */
    fun formatTimeOfDay(baseLine: Long): String {
        var formatTimeOfDay = ""
        try {
            // A zero or negative time returns "".
            if (baseLine > 0) {
                // 时
                val hourOfDay = TimeFormat.formatTime(baseLine, "HH")
                // Gets the 0–23 hour from "HH", so TimeFormat.formatScope can choose between the
                // two label strings.
                val amPm = TimeFormat.formatScope(
                    hourOfDay.toInt(),
                    mContext.getString(R.string.f1),
                    mContext.getString(R.string.h1)
                )
                // In 12-hour mode, a time such as 14:05 becomes "02:05" followed by the label.
                // Otherwise it stays "14:05" with no label.
                formatTimeOfDay =
                    ((if (is12HourFormat()) TimeFormat.formatTime(
                        baseLine,
                        if (is12HourFormat()) "hh:mm" else "HH:mm"
                    ) + amPm else TimeFormat.formatTime(
                        baseLine,
                        if (is12HourFormat()) "hh:mm" else "HH:mm"
                    ))
                        )
            }
        } catch (e: Exception) {
            // On any failure the error is logged, and the result stays "" because it is only
            // assigned after every step succeeds.
            Logger.logError(
                BaseQuickAdapter.TAG,
                "healthHeartRate Exception:" + ExceptionUtils.getStackMessage(e)
            )
        }
        return formatTimeOfDay
    }

    /**
     * DataBindingUtil.bind attaches a binding to the item view, or returns the one already there.
     * It must run before super, which leads to convert, so that getBinding in bindItemView finds a
     * binding.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (holder.itemViewType) {
            7 -> {
                val binding: ViewDataBinding? = DataBindingUtil.bind<ViewDataBinding>(holder.itemView)
            }
            5 -> {
                val binding: ViewDataBinding? = DataBindingUtil.bind<ViewDataBinding>(holder.itemView)
            }

            3 -> {
                val binding: ViewDataBinding? = DataBindingUtil.bind<ViewDataBinding>(holder.itemView)
            }
            2 -> {
                val binding: ViewDataBinding? = DataBindingUtil.bind<ViewDataBinding>(holder.itemView)
            }
            1 -> {
                val binding: ViewDataBinding? = DataBindingUtil.bind<ViewDataBinding>(holder.itemView)
            }
            4 -> {
                val binding: ViewDataBinding? = DataBindingUtil.bind<ViewDataBinding>(holder.itemView)
            }
            6 -> {
                val binding: ViewDataBinding? = DataBindingUtil.bind<ViewDataBinding>(holder.itemView)
            }
        }
        super.onBindViewHolder(holder, position)
    }

}
