/*
 * Shows one day, week or month of calorie expenditure as a bar chart with tooltip text and period
 * labels, plus two progress bars that compare the period with an earlier one. onCreate passes the
 * period type from the arguments to HealthExpendViewModel, and onCreateView builds the binding.
 * initData then starts the load and calls observeViewModel, which connects the view model's
 * LiveData streams to the views. Each finishedData event rebuilds the bars and the axis formatter.
 * A completedLiveData value of true calls loadAverageCalorie, and the averageCalorieData result
 * that follows drives updateProgressBars. The binding field is the view state these callbacks
 * share; view writes go through it with safe calls, except the chart lookup, which uses !!.
 */
package com.ralvalia.groot.main.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.ralvalia.groot.base.ui.theme.ThemeHelper
import com.ralvalia.groot.base.ui.utils.ViewUtils
import com.ralvalia.groot.global.AppRuntime
import com.ralvalia.groot.lib.common.util.DigitFormater
import com.ralvalia.groot.lib.common.util.LocaleUtil
import com.ralvalia.groot.lib.common.util.TimeFormat
import com.ralvalia.groot.main.base.BaseMainFragment
import com.ralvalia.groot.main.model.entity.HealthCalorieEntity
import com.ralvalia.groot.main.ui.R
import com.ralvalia.groot.main.ui.databinding.MainFraHealthExpendBinding
import com.ralvalia.groot.main.ui.viewmodel.HealthExpendViewModel
import com.ralvalia.lib.common.EventObserver
import java.math.BigDecimal
import java.util.Date
import kotlin.math.abs

class HealthExpendFragment : BaseMainFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so a callback that fires while no view
     * exists sees null and its safe calls do nothing.
     */
    private var binding: MainFraHealthExpendBinding? = null
    /**
     * viewModels scopes the view model to the fragment rather than to its view, so the type and
     * loaded period survive a destroy and rebuild of the view.
     */
    private val viewModel by viewModels<HealthExpendViewModel>()

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Starts from the system's 12/24-hour setting.
        viewModel.setHour12Format(is12HourFormat())
    }

    private fun is12HourFormat(): Boolean {
        // Only the exact string "12" counts as 12-hour mode; a null, "24" or any other value gives
        // false.
        val value = Settings.System.getString(context?.contentResolver, Settings.System.TIME_12_24)
        return "12" == value
    }

    override fun initData() {
        // Returns before any load is started or observer registered when the fragment is not
        // attached.
        if (!isAdded) return
        viewModel.loadCurrentPeriod()
        // The observers are attached after the load request. LiveData hands a newly active
        // observer its current value, so a result posted before this call is still delivered.
        observeViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast yields null when the argument is missing or is not a
        // HealthExpendViewModel.Type, and then setType is skipped, so the view model keeps
        // whatever type it already had.
        val type = arguments?.getSerializable("type") as? HealthExpendViewModel.Type
        type?.let { viewModel.setType(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = MainFraHealthExpendBinding.inflate(inflater, container, false)
        // Tying the binding to viewLifecycleOwner makes the layout's LiveData expressions stop
        // with the view rather than with the fragment.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setViewModel(viewModel)
        // Runs pending binding expressions now, so the first frame already shows view-model
        // values.
        binding.executePendingBindings()
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        // Dropping the reference releases the view hierarchy while the fragment instance itself
        // may stay alive in the back stack.
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }

    /**
     * Passes the flag to setHour12Format, the same call initView makes with the clock setting.
     */
    fun setIs12HourFormat(is12HourFormat: Boolean) {
        viewModel.setHour12Format(is12HourFormat)
        // A redraw is enough for the axis labels, because the day formatter reads hour12Data each
        // time it is called. Tooltip strings already stored in the bar entries keep their old
        // clock format until finishedData fires again.
        binding?.expendChart?.invalidate()
    }

    /**
     * Lint's SetTextI18n is suppressed because several texts below are built by joining numbers
     * and unit strings.
     */
    @SuppressLint("SetTextI18n")
    private fun observeViewModel() {
        // 观察图表数据变化
        viewModel.finishedData.observe(viewLifecycleOwner, EventObserver { isLoaded ->
            if (!isLoaded) return@EventObserver
            // Events carrying false are ignored, and so are events that arrive after the fragment
            // has detached.
            if (!isAdded) return@EventObserver

            // Filled with one bar per list item. It stays empty when the type matches no branch or
            // the matching list is null, and an empty list later makes setChartData receive null.
            val entries = mutableListOf<BarEntry>()
            val labelCount: Int
            // The !! requires a live binding. Observers registered with viewLifecycleOwner only
            // receive values while that view is active, which is when binding is set.
            val xAxis = binding?.expendChart!!.xAxis
            // Without a posted entity, a new HealthCalorieEntity is used instead. Whichever day,
            // week or month list it holds is read, and a null list adds no bars.
            val entity = viewModel.calorieEntityData.value?.peekContent() ?: HealthCalorieEntity()
            // The period type picks both the tooltip text for each bar and the x-axis formatter
            // that gets installed. In every branch the list index is the bar's x value.
            when (viewModel.typeData.value?.peekContent()) {
                HealthExpendViewModel.Type.DAY -> {
                    entity.day?.let { data ->
                        for (index in 0..data.size - 1) {
                            // In 12-hour mode, hours above 12 have 12 subtracted and are
                            // zero-padded, so hour 15 reads "03:00pm-04:00pm". Hour 12 reads
                            // "12:00pm-01:00pm"; hours below 12 print the raw hour without
                            // padding, with hour 0 read as 12.
                            val timeString = when {
                                viewModel.hour12Data.value?.peekContent() == true -> {
                                    // A null hour is read as 0 throughout this block. Tracing hour
                                    // 23: 23 - 12 = 11 and 24 - 12 = 12, which gives
                                    // "11:00pm-12:00pm".
                                    if ((data[index].hour ?: 0) > 12) {
                                        "${
                                            formatPadded(
                                                abs(
                                                    (data[index].hour
                                                        ?: 0) - 12
                                                ), 2
                                            )
                                        }:00pm-${
                                            formatPadded(
                                                abs(
                                                    ((data[index].hour
                                                        ?: 0) + 1) - 12
                                                ), 2
                                            )
                                        }:00pm"
                                    } else {
                                        // Tracing the branch below: hour 9 gives "9:00am-10:00am",
                                        // hour 11 gives "11:00am-12:00pm" because 11 switches the
                                        // end suffix to pm, and hour 0 gives "12:00am-1:00am".
                                        val hour = data[index].hour ?: 0
                                        if (hour == 12) {
                                            "12:00pm-01:00pm"
                                        } else {
                                            "${if (hour == 0) 12 else hour}:00am-${hour + 1}:00${if (hour == 11) "pm" else "am"}"
                                        }
                                    }
                                }

                                else -> {
                                    // In 24-hour mode both hours are padded to two digits, so hour
                                    // 7 gives "07:00-08:00". The end hour falls back to 1 only
                                    // when hour is null.
                                    String.format(
                                        LocaleUtil.getDefault(),
                                        "%02d:00-%02d:00",
                                        data[index].hour,
                                        data[index].hour?.plus(1) ?: 1
                                    )
                                }
                            }
                            // The tooltip starts with a blank line, then the time range, then
                            // R.string.o0, a colon and expend divided by 1000 followed by
                            // R.string.i1. When the quotient's whole part is at least 1, it is
                            // rounded by formatDigit to 0 decimals and printed with %d. Otherwise
                            // it is rounded to 1 decimal and printed as a Float with %s. Expend
                            // 2300 gives 2.3, so the %d branch is taken; expend 450 gives 0.45, so
                            // the one-decimal branch is taken.
                            val des = "\n                               $timeString\n                               ${
                                getString(
                                    R.string.o0
                                )
                            }:${
                                String.format(
                                    LocaleUtil.getDefault(),
                                    if (((data[index].expend?.toDouble() ?: 0.0) / 1000).toInt() > 0) "%d${
                                        getString(
                                            R.string.i1
                                        )
                                    }" else "%s${
                                        getString(
                                            R.string.i1
                                        )
                                    }",
                                    if (((data[index].expend?.toDouble()
                                            ?: 0.0) / 1000).toInt() > 0
                                    ) DigitFormater.formatDigit(
                                        ((data[index].expend?.toDouble()
                                            ?: 0.0) / 1000),
                                        0
                                    ).toInt() else DigitFormater.formatDigit(
                                        ((data[index].expend?.toDouble()
                                            ?: 0.0) / 1000), 1
                                    ).toFloat()
                                )
                            }\n                                "
                            // The bar height always keeps one decimal of expend/1000, so 2300
                            // becomes 2.3 even when the tooltip shows a whole number. trimIndent
                            // drops the blank first and last lines and the shared leading spaces
                            // before the text is stored as the entry's data.
                            entries.add(
                                BarEntry(
                                    index.toFloat(), DigitFormater.formatDigit(
                                        ((data[index].expend?.toDouble() ?: 0.0) / 1000), 1
                                    ).toFloat(), des.trimIndent()
                                )
                            )
                        }
                        labelCount = entries.size
                        // Asks for as many labels as there are bars without forcing their
                        // placement; the formatter returns an empty string for most positions, so
                        // only a few ticks show text.
                        xAxis.setLabelCount(labelCount, false)
                        xAxis.valueFormatter = object : ValueFormatter() {
                            override fun getFormattedValue(value: Float): String {
                                // The axis treats the bar index as the hour, while the tooltips
                                // use each item's hour field. The two agree only when index i
                                // holds hour i.
                                val time = value.toInt()
                                return if (viewModel.hour12Data.value?.peekContent() == true) {
                                    // Labels in 12-hour mode: index 0 gives "12:00AM", 6 gives
                                    // "06:00AM", 12 gives "12:00PM", 18 gives "06:00PM" and 23
                                    // gives "11:59PM". Every other index gets a blank label.
                                    when (time) {
                                        0 -> String.format(
                                            LocaleUtil.getDefault(),
                                            "%02d:00",
                                            12
                                        ) + "AM"

                                        6 -> String.format(
                                            LocaleUtil.getDefault(),
                                            "%02d:00",
                                            if (time < 12) time else time - 12
                                        ) + "AM"

                                        12 -> String.format(
                                            LocaleUtil.getDefault(),
                                            "%02d:00",
                                            time
                                        ) + "PM"

                                        18 -> {
                                            String.format(
                                                LocaleUtil.getDefault(),
                                                "%02d:00",
                                                time - 12
                                            ) + "PM"
                                        }

                                        23 -> "11:59PM"
                                        else -> ""
                                    }
                                } else {
                                    // In 24-hour mode a label appears every four hours, for
                                    // example "08:00" at index 8. Index 23 is labelled "24:00" by
                                    // the else branch, and all other indexes are blank.
                                    if (time == 0 || time == 4 || time == 8 || time == 12 || time == 16 || time == 20) {
                                        String.format(
                                            LocaleUtil.getDefault(),
                                            "%02d:00",
                                            if (time == 23) time + 1 else time
                                        )
                                    } else {
                                        if (time == 23) String.format(
                                            LocaleUtil.getDefault(),
                                            "%02d:00",
                                            time + 1
                                        ) else ""
                                    }
                                }
                            }
                        }
                    }
                }

                HealthExpendViewModel.Type.WEEK -> {
                    entity.week?.let { data ->
                        for (index in 0..data.size - 1) {
                            // Week and month tooltips begin with the item's day. TimeFormat.format
                            // parses it with pattern yyyy-MM-dd, the result is divided by 1000 and
                            // formatted with R.string.r0, and the value line follows the same rule
                            // as the day tooltip.
                            val des =
                                "\n                                ${
                                    TimeFormat.formatTime(
                                        TimeFormat.format(
                                            data[index].day,
                                            "yyyy-MM-dd"
                                        ) / 1000,
                                        getString(R.string.r0)
                                    )
                                }\n                                ${
                                    getString(
                                        R.string.o0
                                    )
                                }:${
                                    String.format(
                                        LocaleUtil.getDefault(),
                                        if (((data[index].expend?.toDouble()
                                                ?: 0.0) / 1000).toInt() > 0
                                        ) "%d${
                                            getString(
                                                R.string.i1
                                            )
                                        }" else "%s${
                                            getString(
                                                R.string.i1
                                            )
                                        }",
                                        if (((data[index].expend?.toDouble()
                                                ?: 0.0) / 1000).toInt() > 0
                                        ) DigitFormater.formatDigit(
                                            ((data[index].expend?.toDouble()
                                                ?: 0.0) / 1000),
                                            0
                                        ).toInt() else DigitFormater.formatDigit(
                                            ((data[index].expend?.toDouble()
                                                ?: 0.0) / 1000), 1
                                        ).toFloat()
                                    )
                                }\n                                "
                            // As in day mode, the bar height is expend/1000 kept to one decimal.
                            entries.add(
                                BarEntry(
                                    index.toFloat(), DigitFormater.formatDigit(
                                        ((data[index].expend?.toDouble() ?: 0.0) / 1000), 1
                                    ).toFloat(), des.trimIndent()
                                )
                            )
                        }
                        labelCount = entries.size
                        xAxis.setLabelCount(labelCount, false)
                        xAxis.valueFormatter = object : ValueFormatter() {
                            override fun getFormattedValue(value: Float): String {
                                // The index is shifted by one, so bar 0 hits case 1 and bar 6 hits
                                // case 7. Indexes past 6 get blank labels.
                                val time = (value + 1).toInt()
                                // Both tables hold the same seven strings. The second is the first
                                // rotated by one place, so N0 comes first and L0 moves to index 1.
                                // weekStartsOnMondayData is read at every draw to pick the table.
                                return if (viewModel.weekStartsOnMondayData.value?.peekContent() == true) {
                                    when (time) {
                                        1 -> getString(R.string.L0)
                                        2 -> getString(R.string.P0)
                                        3 -> getString(R.string.Q0)
                                        4 -> getString(R.string.O0)
                                        5 -> getString(R.string.K0)
                                        6 -> getString(R.string.M0)
                                        7 -> getString(R.string.N0)
                                        else -> ""
                                    }
                                } else {
                                    when (time) {
                                        1 -> getString(R.string.N0)
                                        2 -> getString(R.string.L0)
                                        3 -> getString(R.string.P0)
                                        4 -> getString(R.string.Q0)
                                        5 -> getString(R.string.O0)
                                        6 -> getString(R.string.K0)
                                        7 -> getString(R.string.M0)
                                        else -> ""
                                    }
                                }
                            }
                        }
                    }
                }

                HealthExpendViewModel.Type.MONTH -> {
                    entity.month?.let { data ->
                        for (index in 0..data.size - 1) {
                            // Like the day and week tooltips, the whole-number branch is taken
                            // when the quotient's whole part is at least 1. An expend of 800 (0.8)
                            // therefore keeps one decimal.
                            val des =
                                "\n                                ${
                                    TimeFormat.formatTime(
                                        TimeFormat.format(
                                            data[index].day,
                                            "yyyy-MM-dd"
                                        ) / 1000,
                                        getString(R.string.r0)
                                    )
                                }\n                              ${
                                    getString(
                                        R.string.o0
                                    )
                                }:${
                                    String.format(
                                        LocaleUtil.getDefault(),
                                        if (((data[index].expend?.toDouble()
                                                ?: 0.0) / 1000).toInt() > 0
                                        ) "%d${
                                            getString(
                                                R.string.i1
                                            )
                                        }" else "%s${
                                            getString(
                                                R.string.i1
                                            )
                                        }",
                                        if (((data[index].expend?.toDouble()
                                                ?: 0.0) / 1000).toInt() > 0
                                        ) DigitFormater.formatDigit(
                                            ((data[index].expend?.toDouble()
                                                ?: 0.0) / 1000),
                                            0
                                        ).toInt() else DigitFormater.formatDigit(
                                            ((data[index].expend?.toDouble()
                                                ?: 0.0) / 1000), 1
                                        ).toFloat()
                                    )
                                }\n                                "
                            // Here the value line is indented two spaces less than the date line,
                            // so after trimIndent the date line keeps two leading spaces.
                            entries.add(
                                BarEntry(
                                    index.toFloat(), DigitFormater.formatDigit(
                                        ((data[index].expend?.toDouble() ?: 0.0) / 1000), 1
                                    ).toFloat(), des.trimIndent()
                                )
                            )
                        }
                        labelCount = entries.size
                        xAxis.setLabelCount(labelCount, false)
                        xAxis.valueFormatter = object : ValueFormatter() {
                            override fun getFormattedValue(value: Float): String {
                                // Labels show day numbers counted from the bar index: bar 0 gives
                                // "1", 6 gives "7", 13 gives "14", 20 gives "21" and 27 gives
                                // "28". All other bars are blank.
                                val time = value.toInt() + 1
                                return when (time) {
                                    1 -> String.format(LocaleUtil.getDefault(), "%d", time)
                                    7 -> String.format(LocaleUtil.getDefault(), "%d", time)
                                    14 -> String.format(LocaleUtil.getDefault(), "%d", time)
                                    21 -> String.format(LocaleUtil.getDefault(), "%d", time)
                                    28 -> String.format(LocaleUtil.getDefault(), "%d", time)
                                    else -> ""
                                }
                            }
                        }
                    }
                }

                else -> {
                }
            }
            // The chart receives null instead of the entries when calcAverageCalorie of the total,
            // with 0 used when no total is posted, is at most 0, or when no bars were built. The
            // two parsed colours are passed in either case.
            binding?.expendChart?.setChartData(
                if (viewModel.calcAverageCalorie(viewModel.totalCalorieData.value ?: 0) <= 0
                    || entries.size == 0
                ) null else entries,
                Color.parseColor("#FFCA3F"),
                Color.parseColor("#FFA947")
            )
            // The chart is made visible after every rebuild, including a rebuild whose data is
            // null.
            ViewUtils.setVisibleAll(binding?.expendChart)
        })

        // reloadChartData ignores both null and false values.
        viewModel.completedLiveData.observe(viewLifecycleOwner) { reloadChartData(it) }
        // 监听加载状态变化
        viewModel.hour12Data.observe(viewLifecycleOwner, EventObserver { updateNavigationButtons() })
        // 监听总卡路里变化
        viewModel.totalCalorieData.observe(viewLifecycleOwner) {
            // Only in day mode, and only when the next button is disabled or the binding is gone,
            // both texts are replaced with the device property's calories / 1000 plus R.string.i1.
            // Nothing changes when devicePropValue is null.
            if (viewModel.typeData.value?.peekContent() == HealthExpendViewModel.Type.DAY) {
                // This reads the isEnabled state left by the last updateNavigationButtons run.
                if (binding?.nextButton?.isEnabled != true) {
                    AppRuntime.devicePropValue?.let { prop ->
                        binding?.totalKcalText?.text = "${prop.calories / 1000}${getString(R.string.i1)}"
                        binding?.averageCalorieText?.text = "${prop.calories / 1000}${getString(R.string.i1)}"
                    }
                }
            }
        }

        // 观察日期变化
        viewModel.dayDate.observe(viewLifecycleOwner, EventObserver { date ->
            if (viewModel.typeData.value?.peekContent() == HealthExpendViewModel.Type.DAY) {
                // The date is passed to formatTime in seconds. Events that arrive while another
                // type is shown are ignored.
                binding?.totalUnit?.text = TimeFormat.formatTime(date.time / 1000, getString(R.string.r0))
                binding?.valueNum?.text = getString(R.string.x)
                binding?.labelText?.text = getString(R.string.A)
            }
        })
        // 观察周变化
        viewModel.weekStartData.observe(viewLifecycleOwner, EventObserver { date ->
            if (viewModel.typeData.value?.peekContent() == HealthExpendViewModel.Type.WEEK) {
                val startText = TimeFormat.formatTime(date.time / 1000, getString(R.string.r0))
                // The range end comes from weekEndData, or from the current time when that is
                // unset. Both sources are converted to seconds before formatting.
                val endText = TimeFormat.formatTime(
                    (viewModel.weekEndData.value?.peekContent()?.time?.div(1000)
                        ?: (Date().time / 1000)), getString(R.string.r0)
                )
                binding?.totalUnit?.text = String.format(
                    LocaleUtil.getDefault(), "%s-%s", startText,
                    endText
                )
                binding?.valueNum?.text = getString(R.string.z)
                binding?.labelText?.text = getString(R.string.w)
            }
        })
        // 观察月变化
        viewModel.monthStartData.observe(viewLifecycleOwner, EventObserver { date ->
            if (viewModel.typeData.value?.peekContent() == HealthExpendViewModel.Type.MONTH) {
                binding?.totalUnit?.text =
                    TimeFormat.formatTime(date.time / 1000, getString(R.string.s0))
                // The main value shows the observed month formatted with R.string.H0, followed by
                // R.string.n1.
                binding?.valueNum?.text =
                    TimeFormat.formatTime(date.time / 1000, getString(R.string.H0)) + getString(R.string.n1)
                // Reads the view model's previous month start rather than the observed date.
                binding?.labelText?.text = TimeFormat.formatTime(
                    viewModel.getMonthStartDay().time / 1000,
                    getString(R.string.H0)
                ) + getString(R.string.n1)
            }
        })
        //平均值
        viewModel.averageCalorieData.observe(viewLifecycleOwner, EventObserver { value ->
            updateProgressBars(value)
        })
    }

    private fun reloadChartData(isComplete: Boolean?) {
        // Only an explicit true reloads; false and null leave the progress bars as they are.
        if (isComplete != true) return
        if (!isAdded) return
        // A type that matches no branch loads nothing, so averageCalorieData does not emit and the
        // progress bars keep their last state.
        when (viewModel.typeData.value?.peekContent()) {
            // Day mode loads the seven days before the shown day.
            HealthExpendViewModel.Type.DAY -> viewModel.loadAverageCalorie(
                viewModel.getDayBefore(-7),
                viewModel.getDayBefore(-1)
            )

            // Week and month modes load the period before the shown one.
            HealthExpendViewModel.Type.WEEK -> viewModel.loadAverageCalorie(
                viewModel.getWeekStartDay(),
                viewModel.getWeekEndDay()
            )

            HealthExpendViewModel.Type.MONTH -> viewModel.loadAverageCalorie(
                viewModel.getMonthStartDay(),
                viewModel.getMonthEndDay()
            )

            else -> {}
        }
    }

    private fun formatPadded(time: Int, total: Int): String {
        // For total 2 the pattern is "%02d", so 3 becomes "03". This call passes no locale
        // argument, unlike the LocaleUtil calls elsewhere, so the default locale formats the
        // digits.
        return String.format("%0" + total + "d", time)
    }


    override fun onChangedTheme() {
        super.onChangedTheme()
        val isPoints = ThemeHelper.isDarkMode()
        // The isDarkMode result is passed to setVisibleIf for topSep each time the theme changes.
        ViewUtils.setVisibleIf(isPoints, binding?.topSep)
    }

    private fun updateProgressBars(value: Int?) {
        // A null value leaves both progress bars untouched.
        value?.let {
            var totalValue = it
            // The average from calcAverageCalorie is multiplied by 1000 before it is compared with
            // value.
            val avg = viewModel.calcAverageCalorie(viewModel.totalCalorieData.value ?: 0) * 1000
            when {
                // When value is above the average, the second bar shows average/value. For
                // example, value 4000 and average 3000 give 0.75 at scale 2 with rounding mode 4
                // (half-up), so the second bar is set to 75, the first bar is full at 100, and the
                // status is "less_than".
                totalValue > avg -> {
                    val scaledAvg = BigDecimal.valueOf((avg).toLong())
                    val scaledTotal = BigDecimal.valueOf((totalValue).toLong())
                    val progress = scaledAvg.divide(scaledTotal, 2, 4).toFloat()
                    binding?.secondProgressBar?.progress = (progress * 100).toInt()
                    binding?.progressBar?.progress = 100
                    binding?.progressBar?.progressDrawable = ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.l
                    )
                    // A ratio below 0.005 rounds to 0.00, and that zero switches the second bar to
                    // drawable n.
                    binding?.secondProgressBar?.progressDrawable =
                        if (progress == 0f) ContextCompat.getDrawable(
                            requireActivity(),
                            R.drawable.n
                        ) else ContextCompat.getDrawable(requireActivity(), R.drawable.p)
                    updateProgressLabel("less_than")
                }
                // When value is below the average, the first bar shows value/average. For example,
                // 1500 against 3000 gives 0.50, so the first bar is set to 50, the second is full,
                // and the status is "greater".
                totalValue < avg -> {
                    val scaledAvg = BigDecimal.valueOf((totalValue).toLong())
                    val scaledTotal = BigDecimal.valueOf((avg).toLong())

                    val progress = scaledAvg.divide(scaledTotal, 2, 4).toFloat()
                    binding?.progressBar?.progress = (progress * 100).toInt()
                    binding?.secondProgressBar?.progress = 100
                    binding?.progressBar?.progressDrawable =
                        if (progress == 0f) ContextCompat.getDrawable(
                            requireActivity(),
                            R.drawable.n
                        ) else ContextCompat.getDrawable(requireActivity(), R.drawable.l)
                    binding?.secondProgressBar?.progressDrawable = ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.p
                    )
                    updateProgressLabel("greater")
                }
                else -> {
                    // Here value equals the average, so if either is 0 both are 0: both bars
                    // become empty with drawable n. Otherwise both bars are full.
                    if (avg == 0 || totalValue == 0) {
                        binding?.progressBar?.progressDrawable =
                            ContextCompat.getDrawable(requireActivity(), R.drawable.n)
                        binding?.secondProgressBar?.progressDrawable =
                            ContextCompat.getDrawable(requireActivity(), R.drawable.n)
                        binding?.progressBar?.progress = 0
                        binding?.secondProgressBar?.progress = 0
                    } else {
                        binding?.progressBar?.progress = 100
                        binding?.secondProgressBar?.progress = 100
                        binding?.progressBar?.progressDrawable = ContextCompat.getDrawable(
                            requireActivity(),
                            R.drawable.l
                        )
                        binding?.secondProgressBar?.progressDrawable = ContextCompat.getDrawable(
                            requireActivity(),
                            R.drawable.p
                        )
                    }
                    updateProgressLabel("equal")
                }
            }
        }
    }

    /**
     * Maps the status string and the period type to an R.string text in totalNum. An unknown type
     * or status leaves the text unchanged.
     */
    private fun updateProgressLabel(status: String) {
        when (viewModel.typeData.value?.peekContent()) {
            HealthExpendViewModel.Type.DAY -> when (status) {
                "less_than" -> binding?.totalNum?.text =
                    getString(R.string.f)

                "greater" -> binding?.totalNum?.text =
                    getString(R.string.e)

                "equal" -> binding?.totalNum?.text =
                    getString(R.string.d)
            }

            HealthExpendViewModel.Type.WEEK -> when (status) {
                "less_than" -> binding?.totalNum?.text =
                    getString(R.string.l)

                "greater" -> binding?.totalNum?.text =
                    getString(R.string.k)

                "equal" -> binding?.totalNum?.text =
                    getString(R.string.j)
            }

            HealthExpendViewModel.Type.MONTH -> when (status) {
                "less_than" -> binding?.totalNum?.text =
                    getString(R.string.i)

                "greater" -> binding?.totalNum?.text =
                    getString(R.string.h)

                "equal" -> binding?.totalNum?.text =
                    getString(R.string.g)
            }

            else -> {}
        }
    }

    private fun updateNavigationButtons() {
        // Each missing date defaults to the current time, which makes the comparison below run
        // against today.
        val day = viewModel.dayDate.value?.peekContent() ?: Date()
        val weekEnd = viewModel.weekEndData.value?.peekContent() ?: Date()
        val monthEnd = viewModel.monthEndData.value?.peekContent() ?: Date()
        // The next button is enabled only when TimeFormat.compare returns 1 for the period date
        // against today, with both formatted as yyyy-MM-dd. Any other result disables it. Day mode
        // checks dayDate, week mode the week end and month mode the month end.
        when (viewModel.typeData.value?.peekContent()) {
            HealthExpendViewModel.Type.DAY -> if (TimeFormat.compare(
                    TimeFormat.formatTime(
                        day.time / 1000,
                        "yyyy-MM-dd"
                    ), TimeFormat.formatTime(
                        System.currentTimeMillis() / 1000,
                        "yyyy-MM-dd"
                    )
                ) == 1
            ) {
                // isClickable and isEnabled are always set together; the totalCalorieData observer
                // reads isEnabled.
                binding?.nextButton?.isClickable = true
                binding?.nextButton?.isEnabled = true
            } else {
                binding?.nextButton?.isClickable = false
                binding?.nextButton?.isEnabled = false
            }

            HealthExpendViewModel.Type.WEEK -> if (TimeFormat.compare(
                    TimeFormat.formatTime(
                        weekEnd.time / 1000,
                        "yyyy-MM-dd"
                    ), TimeFormat.formatTime(
                        System.currentTimeMillis() / 1000,
                        "yyyy-MM-dd"
                    )
                ) == 1
            ) {
                binding?.nextButton?.isClickable = true
                binding?.nextButton?.isEnabled = true
            } else {
                binding?.nextButton?.isClickable = false
                binding?.nextButton?.isEnabled = false
            }

            HealthExpendViewModel.Type.MONTH -> if (TimeFormat.compare(
                    TimeFormat.formatTime(
                        monthEnd.time / 1000,
                        "yyyy-MM-dd"
                    ), TimeFormat.formatTime(
                        System.currentTimeMillis() / 1000,
                        "yyyy-MM-dd"
                    )
                ) == 1
            ) {
                binding?.nextButton?.isClickable = true
                binding?.nextButton?.isEnabled = true
            } else {
                binding?.nextButton?.isClickable = false
                binding?.nextButton?.isEnabled = false
            }
            else -> {}
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(type: HealthExpendViewModel.Type): BaseMainFragment {
            return HealthExpendFragment().apply {
                arguments = Bundle().apply {
                    // The key "type" must match the one onCreate reads back with getSerializable.
                    putSerializable("type", type)
                }
            }
        }
    }
}
