/*
 * Loads calorie-burn data from GlobalApi for a selected day, week or month and exposes the results
 * as LiveData for a screen to observe. The period type in typeLiveData decides how each load and
 * navigation method computes its start and end dates. Callers move through periods with
 * loadPreviousPeriod, loadNextPeriod or loadCurrentPeriod, and each of these calls
 * loadCalorieRange. That method stores the new bounds and then fills the totals, the count of
 * valid days and the parsed entity once the request answers. calcAverageCalorie and the getters
 * for neighbouring dates read that stored state, so they give current answers only after a range
 * has been loaded.
 */
package com.ralvalia.groot.main.ui.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ralvalia.groot.global.AppRuntime
import com.ralvalia.groot.global.model.api.GlobalApi
import com.ralvalia.groot.global.model.entity.CalorieDomain
import com.ralvalia.groot.global.model.entity.HealthData
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.util.TimeFormat
import com.ralvalia.groot.lib.component.json.GSON
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.groot.lib.log.Logger
import com.ralvalia.groot.main.model.HealthManager
import com.ralvalia.groot.main.model.entity.HealthCalorieEntity
import com.ralvalia.lib.common.Event
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class HealthExpendViewModel : ViewModel() {

    val tag = HealthExpendViewModel::class.java.simpleName

    /**
     * Selects the period that every when-branch below switches on; a null type makes those
     * branches do nothing.
     */
    enum class Type {
        DAY, WEEK, MONTH
    }

    private val typeLiveData = MutableLiveData(Event(Type.DAY))
    val typeData: LiveData<Event<Type>> get() = typeLiveData

    private val hour12LiveData = MutableLiveData<Event<Boolean>>(Event(false))
    val hour12Data: LiveData<Event<Boolean>> get() = hour12LiveData

    /**
     * Holds true when AppRuntime.isChinaRegion() returned true at construction, and the week
     * methods then use Monday to Sunday weeks; otherwise they use Sunday to Saturday weeks.
     */
    private val weekStartsOnMonday = MutableLiveData(Event(AppRuntime.isChinaRegion()))
    val weekStartsOnMondayData: LiveData<Event<Boolean>> get() = weekStartsOnMonday

    /**
     * Holds one HealthCalorieEntity whose day, week and month fields are assigned in place by the
     * range callbacks. The LiveData value itself is never replaced, so observers are not notified
     * by those assignments and learn of new data through finishedData or completedData.
     */
    private val calorieEntityLiveData = MutableLiveData(Event(HealthCalorieEntity()))
    val calorieEntityData: LiveData<Event<HealthCalorieEntity>> get() = calorieEntityLiveData

    /**
     * Holds the range total in whole kilocalories multiplied by 1000. Each day is rounded to kcal
     * first, so the value is always a multiple of 1000.
     */
    private val totalCalorieLiveData = MutableLiveData(0)
    val totalCalorieData: LiveData<Int> get() = totalCalorieLiveData

    /**
     * Counts the days in the loaded range whose total is non-zero. It is filled only by the week
     * and month branches of loadCalorieRange and read only by calcAverageCalorie.
     */
    private val validDayCountLiveData = MutableLiveData(0)

    /**
     * Incremented by every loadCalorieRange call so that a callback can tell whether a newer range
     * request has started since its own request was sent.
     */
    private var rangeRequestId = 0

    private val dayDateLiveData = MutableLiveData(Event(Date()))
    val dayDate: LiveData<Event<Date>> get() = dayDateLiveData


    /**
     * Both start holders default to the current time so the previous and next navigation works
     * before any load. The end holders stay empty until the first week or month load, and until
     * then the code falls back to Date().
     */
    private val weekStartLiveData = MutableLiveData(Event(Date()))
    val weekStartData: LiveData<Event<Date>> get() = weekStartLiveData

    private val weekEndLiveData = MutableLiveData<Event<Date>>()
    val weekEndData: LiveData<Event<Date>> get() = weekEndLiveData

    private val monthStartLiveData = MutableLiveData(Event(Date()))
    val monthStartData: LiveData<Event<Date>> get() = monthStartLiveData

    private val monthEndLiveData = MutableLiveData<Event<Date>>()
    val monthEndData: LiveData<Event<Date>> get() = monthEndLiveData

    private val averageCalorieLiveData = MutableLiveData<Event<Int>>()
    val averageCalorieData: LiveData<Event<Int>> get() = averageCalorieLiveData

    /**
     * Posted synchronously right after a navigation method dispatches its request, so it signals
     * that a load has started, not that a response has arrived.
     */
    val dataLoadedLiveData = MutableLiveData<Event<Boolean>>()
    val dataLoadedData: LiveData<Event<Boolean>> get() = dataLoadedLiveData

    /**
     * finishedData and completedData are both set by notifyFinished. One carries an Event and the
     * other a plain Boolean for observers that want the latest state.
     */
    val finishedLiveData = MutableLiveData<Event<Boolean>>()
    val finishedData: LiveData<Event<Boolean>> get() = finishedLiveData

    val completedLiveData = MutableLiveData<Boolean>()
    val completedData: LiveData<Boolean> get() = completedLiveData

    /**
     * Turns a total stored as kcal × 1000 back into kcal. For a day it divides by 1000: 12000
     * gives 12. For a week or month it divides by 1000 × the number of valid days, rounding half
     * up: 36000 over 3 valid days gives 36000 / 3000 = 12.
     */
    fun calcAverageCalorie(calorieCount: Int): Int {
        return when (typeLiveData.value?.peekContent()) {
            Type.DAY -> {
                BigDecimal.valueOf(calorieCount.toLong()).divide(BigDecimal.valueOf(1000))
                    .setScale(0, BigDecimal.ROUND_HALF_UP).toInt()
            }
            Type.WEEK, Type.MONTH -> {
                val validDayCount = validDayCountLiveData.value ?: 0
                // Returns 0 for a range with no non-zero days, which avoids a division by zero.
                if (validDayCount == 0)
                    0
                else
                    BigDecimal.valueOf(calorieCount.toLong()).divide(
                        BigDecimal.valueOf(
                            validDayCountLiveData.value?.let { 1000L * it }
                                ?: 1000
                        ), 0, BigDecimal.ROUND_HALF_UP
                    ).toInt()
            }
            else -> 0
        }
    }

    fun setHour12Format(is12HourFormat: Boolean) {
        hour12LiveData.value = Event(is12HourFormat)
    }

    fun setType(type: Type) {
        typeLiveData.value = Event(type)
    }

    /**
     * Called only from successful range callbacks that are still current. A failed or outdated
     * request never sets these flags.
     */
    fun notifyFinished() {
        finishedLiveData.value = Event(true)
        completedLiveData.value = true
    }



    /**
     * Requests the same calorie data as loadCalorieRange but only posts an average per valid day
     * to averageCalorieData. The dates are sent as yyyy-MM-dd strings built from epoch seconds, so
     * the time of day is dropped. It does not touch rangeRequestId, so a late response is never
     * discarded.
     */
    fun loadAverageCalorie(start: Date, end: Date) {
        val startStr =
            TimeFormat.formatTime(start.time / 1000, "yyyy-MM-dd")
        val endStr = TimeFormat.formatTime(end.time / 1000, "yyyy-MM-dd")

        GlobalApi.requestHealths(
            "CALORIE_RESULT_DATA",
            startStr,
            endStr,
            object :
                AsyncCallback<RestResult<HealthData<CalorieDomain>>, com.ralvalia.groot.lib.common.error.Error>() {
                override fun onFailure(error: com.ralvalia.groot.lib.common.error.Error) {
                    // A failure is only logged, and averageCalorieData keeps its previous value.
                    Logger.logInfo(tag, "getHealthStep day onFailure:${error}")
                }

                override fun onSuccess(result: RestResult<HealthData<CalorieDomain>>) {
                    Logger.logInfo(tag, "getStepForUi onSuccess:${GSON.toJson(result)}")
                    var sum = 0
                    var validDayCount = 0
                    when (typeLiveData.value?.peekContent()) {
                        Type.DAY -> {
                            if (result.result.days.isNotEmpty()) {
                                val calorieList =
                                    HealthManager.parseExpendWeek(result.result.days, startStr, endStr)
                                // An empty parsed list returns from onSuccess early, so no average
                                // is posted for that response, which differs from the zero posted
                                // when days is empty.
                                if (calorieList.isEmpty()) return
                                calorieList.forEach {
                                    // A day counts as valid when its expend is null or non-zero,
                                    // but only non-null values add to the sum. A day with a null
                                    // expend therefore raises the divisor without adding anything.
                                    if (it.expend == null || it.expend != 0)
                                        validDayCount++
                                    if (it.expend != null)
                                        sum += it.expend!!
                                }
                            }
                        }
                        Type.WEEK -> {
                            if (result.result.days.isNotEmpty()) {
                                val calorieList =
                                    HealthManager.parseExpendWeek(result.result.days, startStr, endStr)
                                if (calorieList.isEmpty()) return
                                calorieList.forEach {
                                    if (it.expend == null || it.expend != 0)
                                        validDayCount++
                                    if (it.expend != null)
                                        sum += it.expend!!
                                }
                            }
                        }
                        Type.MONTH -> {
                            if (result.result.days.isNotEmpty()) {
                                val calorieList =
                                    HealthManager.parseExpendMonth(
                                        result.result.days,
                                        startStr,
                                        endStr
                                    )
                                if (calorieList.isEmpty()) return
                                calorieList.forEach {
                                    if (it.expend == null || it.expend != 0)
                                        validDayCount++
                                    if (it.expend != null)
                                        sum += it.expend!!
                                }
                            }
                        }
                        else -> {
                            // do nothing
                        }
                    }
                    // With no data the average is posted as 0
                    val averageCal = BigDecimal.valueOf(sum.toLong()).divide(
                        BigDecimal.valueOf(if (validDayCount == 0) 1L else validDayCount.toLong()),
                        0,
                        BigDecimal.ROUND_HALF_UP
                    ).toInt()
                    // The sum is divided by the valid-day count with rounding half up. For
                    // example, expends of 1000, 0 and 2001 give a sum of 3001 over 2 valid days,
                    // which is 1500.5 and rounds to 1501.
                    averageCalorieLiveData.value = Event(averageCal)
                }
            })
    }

    /**
     * Resets the total and the valid-day count, stores the requested bounds for the current type,
     * and sends one request for the range. Callers must set the type first, because a null type
     * stores nothing and sends no request.
     */
    fun loadCalorieRange(start: Date, end: Date) {
        totalCalorieLiveData.value = 0
        validDayCountLiveData.value = 0
        // The callbacks capture requestId and compare it with the field, so only the newest call's
        // response updates state.
        val requestId = ++rangeRequestId
        when (typeLiveData.value?.peekContent()) {
            Type.DAY -> {
                // The day is stored before the request is sent, so the previous and next day
                // navigation moves from this date even if the request fails.
                dayDateLiveData.value = Event(start)
                val dayStr = TimeFormat.formatTime(start.time / 1000, "yyyy-MM-dd")

                GlobalApi.requestHealths("CALORIE_RESULT_DATA", dayStr, dayStr, object :
                    AsyncCallback<RestResult<HealthData<CalorieDomain>>, com.ralvalia.groot.lib.common.error.Error>() {
                    override fun onFailure(error: com.ralvalia.groot.lib.common.error.Error) {
                        Logger.logInfo(tag, "getHealt hDistance day onFailure:${error}")
                    }

                    override fun onSuccess(result: RestResult<HealthData<CalorieDomain>>) {
                        Logger.logInfo(tag, "getHealthCalorie day onSuccess:${GSON.toJson(result)}")
                        // Drops responses that belong to a superseded request, so a slow reply
                        // cannot overwrite a newer period.
                        if (requestId != rangeRequestId) return
                        if (result.result.days?.isNotEmpty() == true) {
                            calorieEntityLiveData.value?.peekContent()?.day =
                                HealthManager.parseExpendDay(result.result.days[0])
                            // Only the first returned day is used. Its total is rounded to kcal
                            // and then scaled back, for example 12345 becomes 12 and then 12000.
                            totalCalorieLiveData.value = toKcal(result.result.days[0].total) * 1000
                        }
                        // Runs even when days is empty, so observers still learn the load ended
                        // and will see a zero total.
                        notifyFinished()
                    }

                })
            }
            Type.WEEK -> {
                // Both bounds are stored before the request, and loadNextPeriod later reads the
                // end bound while loadPreviousPeriod reads the start bound.
                weekEndLiveData.value = Event(end)
                weekStartLiveData.value = Event(start)
                val startDateStr =
                    TimeFormat.formatTime(start.time / 1000, "yyyy-MM-dd")
                val endDateStr =
                    TimeFormat.formatTime(end.time / 1000, "yyyy-MM-dd")
                GlobalApi.requestHealths("CALORIE_RESULT_DATA", startDateStr, endDateStr, object :
                    AsyncCallback<RestResult<HealthData<CalorieDomain>>, com.ralvalia.groot.lib.common.error.Error>() {
                    override fun onFailure(error: com.ralvalia.groot.lib.common.error.Error) {
                        Logger.logInfo(tag, "getHealthDistance week onFailure:${error}")
                    }

                    override fun onSuccess(result: RestResult<HealthData<CalorieDomain>>) {
                        Logger.logInfo(
                            tag,
                            "getHealthCalorie week onSuccess:${GSON.toJson(result)}"
                        )
                        if (requestId != rangeRequestId) return
                        result.result?.days?.let {
                            for (day in it) {
                                // Each day adds its rounded kcal × 1000 to the running total.
                                // Totals of 1400 and 1600 add 1000 and 2000, so the sum is 3000
                                // even though the raw sum is also 3000, while totals of 1400 and
                                // 1400 give 2000 against a raw 2800.
                                totalCalorieLiveData.value =
                                    totalCalorieLiveData.value?.plus(toKcal(day.total) * 1000)
                                Logger.logInfo("weeeks", "${day.total}")
                                // Only days with a non-zero total count toward the divisor in
                                // calcAverageCalorie.
                                if (day.total != 0)
                                    validDayCountLiveData.value = validDayCountLiveData.value?.plus(1)
                            }
                            // The parsed week list replaces the entity's week field in place. This
                            // happens only when the response carried a days list.
                            calorieEntityLiveData.value?.peekContent()
                                ?.let { ca ->
                                    HealthManager.parseExpendWeek(
                                        result.result.days,
                                        startDateStr,
                                        endDateStr
                                    )
                                        .also {
                                            ca.week = it
                                        }
                                }
                        }
                        Logger.logInfo("weeeks", "${totalCalorieLiveData.value}")
                        notifyFinished()
                    }

                })
            }
            Type.MONTH -> {
                // Mirrors the week branch but stores the month bounds and fills the entity's month
                // field through parseExpendMonth.
                monthEndLiveData.value = Event(end)
                monthStartLiveData.value = Event(start)
                val startDateStr =
                    TimeFormat.formatTime(start.time / 1000, "yyyy-MM-dd")
                val endDateStr =
                    TimeFormat.formatTime(end.time / 1000, "yyyy-MM-dd")
                GlobalApi.requestHealths("CALORIE_RESULT_DATA", startDateStr, endDateStr, object :
                    AsyncCallback<RestResult<HealthData<CalorieDomain>>, com.ralvalia.groot.lib.common.error.Error>() {
                    override fun onFailure(error: com.ralvalia.groot.lib.common.error.Error) {
                        Logger.logInfo(tag, "getHealthDistance month onFailure:${error}")
                    }

                    override fun onSuccess(result: RestResult<HealthData<CalorieDomain>>) {
                        Logger.logInfo(
                            tag,
                            "getHealthCalorie month onSuccess:${GSON.toJson(result)}"
                        )
                        if (requestId != rangeRequestId) return
                        result.result?.days?.let {
                            for (day in it) {
                                totalCalorieLiveData.value =
                                    totalCalorieLiveData.value?.plus(toKcal(day.total) * 1000)
                                // Applies the same rule as the week branch, where a zero-total day
                                // is left out of the valid-day count.
                                if (day.total != 0)
                                    validDayCountLiveData.value = validDayCountLiveData.value?.plus(1)
                            }
                            calorieEntityLiveData.value?.peekContent()
                                ?.let { ca ->
                                    HealthManager.parseExpendMonth(
                                        result.result.days,
                                        startDateStr,
                                        endDateStr
                                    )
                                        .also {
                                            ca.month = it
                                        }
                                }
                        }
                        notifyFinished()
                    }

                })
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Converts a value to thousandths and rounds half up to an integer: 1499 gives 1 and 1500
     * gives 2.
     */
    fun toKcal(cal: Int): Int {
        return BigDecimal.valueOf(cal.toLong()).divide(
            BigDecimal.valueOf(1000),
            0,
            RoundingMode.HALF_UP
        ).toInt()
    }

    /**
     * Returns the stored day moved by offset days, so a negative offset goes back and a positive
     * one goes forward. The current date is used when nothing is stored.
     */
    @SuppressLint("SimpleDateFormat")
    fun getDayBefore(offset: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = dayDateLiveData.value?.peekContent() ?: Date()
        calendar.add(Calendar.DAY_OF_MONTH, offset)
        // runCatching only wraps the debug log, so the returned date does not depend on whether
        // formatting succeeds.
        runCatching {
            val date = calendar.time
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            Logger.logInfo(tag, "getBeforeDayStr: ${simpleDateFormat.format(date)}")
        }
        return calendar.time
    }

    /**
     * Moves the stored week start onto the week's first day and then back 7 days, which gives the
     * first day of the previous week. This calendar keeps the locale's default first day of week
     * because firstDayOfWeek is not set here.
     */
    @SuppressLint("SimpleDateFormat")
    fun getWeekStartDay(): Date {
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = weekStartLiveData.value?.peekContent() ?: Date()
        calendar.set(
            Calendar.DAY_OF_WEEK,
            if (weekStartsOnMonday.value?.peekContent() == true) Calendar.MONDAY else Calendar.SUNDAY
        )
        calendar.add(Calendar.DAY_OF_MONTH, -7)
        runCatching {
            val date = calendar.time
            val df: DateFormat = SimpleDateFormat("yyyy-MM-dd")
            Logger.logInfo(tag, "getWeekStartDay: ${df.format(date)}")
        }
        return calendar.time
    }

    /**
     * Moves the stored week start onto its week's first day and then back one day, which gives the
     * last day of the previous week. The stored week end is not read.
     */
    @SuppressLint("SimpleDateFormat")
    fun getWeekEndDay(): Date {
        val calendar = Calendar.getInstance()
        calendar.time = weekStartLiveData.value?.peekContent() ?: Date()
        calendar.set(
            Calendar.DAY_OF_WEEK,
            if (weekStartsOnMonday.value?.peekContent() == true) Calendar.MONDAY else Calendar.SUNDAY
        )
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        runCatching {
            val date = calendar.time
            val df: DateFormat = SimpleDateFormat("yyyy-MM-dd")
            Logger.logInfo(tag, "getWeekEndDay: ${df.format(date)}")
        }
        return calendar.time
    }

    @SuppressLint("SimpleDateFormat")
    fun getMonthStartDay(): Date {
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = monthStartLiveData.value?.peekContent() ?: Date()
        // Day 1 is set before the calendar is read again, so the month is never pushed forward by
        // a day that the earlier month lacks. In January, MONTH becomes -1 and the default lenient
        // Calendar rolls it to December of the year before.
        calendar[Calendar.MONTH] = calendar[Calendar.MONTH] - 1
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        runCatching {
            val date = calendar.time
            val df: DateFormat = SimpleDateFormat("yyyy-MM-dd")
            Logger.logInfo(tag, "getMonthStartDay: ${df.format(date)}")
        }
        return calendar.time
    }

    /**
     * Steps the stored month end back one month and moves it to that month's last day at 23:59:59.
     * Calendar.add clamps the day first, for example from the 31st to the 30th, and the next line
     * then sets the true maximum.
     */
    @SuppressLint("SimpleDateFormat")
    fun getMonthEndDay(): Date {
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = monthEndLiveData.value?.peekContent() ?: Date()
        calendar.add(Calendar.MONTH, -1)
        calendar[Calendar.DAY_OF_MONTH] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        runCatching {
            val date = calendar.time
            val df: DateFormat = SimpleDateFormat("yyyy-MM-dd")
            Logger.logInfo(tag, "getMonthEndDay: ${df.format(date)}")
        }
        return calendar.time
    }

    /**
     * Lets callers check the mode without unwrapping the Event.
     */
    fun isDayType(): Boolean = typeLiveData.value?.peekContent() == Type.DAY

    /**
     * Computes the period just before the stored one for the current type and loads it through
     * loadCalorieRange.
     */
    fun loadPreviousPeriod() {
        when (typeLiveData.value?.peekContent()) {
            Type.DAY -> {
                val calendar = Calendar.getInstance()
                calendar.time = dayDateLiveData.value?.peekContent() ?: Date()
                calendar.add(Calendar.DATE, -1)
                val start = calendar.time
                // A day range has identical start and end dates, and loadCalorieRange uses only
                // start for days.
                val end = calendar.time
                loadCalorieRange(start, end)
            }
            Type.WEEK -> {
                val startOnMonday = weekStartsOnMonday.value?.peekContent() == true
                val calendar = Calendar.getInstance()
                // firstDayOfWeek is set before the DAY_OF_WEEK moves, so both moves resolve within
                // the same Monday-first or Sunday-first week.
                calendar.firstDayOfWeek = if (startOnMonday) Calendar.MONDAY else Calendar.SUNDAY
                calendar.time = weekStartLiveData.value?.peekContent() ?: Date()
                // Stepping one day before the stored start puts the calendar in the previous week.
                // The next two moves then pick that week's first and last day.
                calendar.add(Calendar.DATE, -1)
                calendar.set(
                    Calendar.DAY_OF_WEEK,
                    if (startOnMonday) Calendar.MONDAY else Calendar.SUNDAY
                )
                val start = calendar.time
                // getTime returns a new Date, so moving the same calendar again leaves start
                // unchanged.
                calendar.set(
                    Calendar.DAY_OF_WEEK,
                    if (startOnMonday) Calendar.SUNDAY else Calendar.SATURDAY
                )
                val end = calendar.time
                loadCalorieRange(start, end)
            }
            Type.MONTH -> {
                val calendar = Calendar.getInstance()
                calendar.time = monthStartLiveData.value?.peekContent() ?: Date()
                // One day before the first of the stored month lands in the previous month, and
                // the day is then set to that month's actual first and last day.
                calendar.add(Calendar.DATE, -1)
                val start = calendar.apply {
                    set(Calendar.DAY_OF_MONTH, this.getActualMinimum(Calendar.DAY_OF_MONTH))
                }.time
                val end = calendar.apply {
                    set(Calendar.DAY_OF_MONTH, this.getActualMaximum(Calendar.DAY_OF_MONTH))
                }.time
                loadCalorieRange(start, end)
            }
            else -> {
                // do nothing
            }
        }
        // Set right after the request is sent, before its response arrives.
        dataLoadedLiveData.value = Event(true)
    }

    /**
     * Computes the period just after the stored one and loads it. It steps from the stored end
     * date for weeks and months, and from the stored day for days.
     */
    fun loadNextPeriod() {
        when (typeLiveData.value?.peekContent()) {
            Type.DAY -> {
                val calendar = Calendar.getInstance()
                calendar.time = dayDateLiveData.value?.peekContent() ?: Date()
                calendar.add(Calendar.DATE, 1)
                val start = calendar.time
                val end = calendar.time
                loadCalorieRange(start, end)
            }
            Type.WEEK -> {
                val startOnMonday = weekStartsOnMonday.value?.peekContent() == true
                val calendar = Calendar.getInstance()
                calendar.firstDayOfWeek = if (startOnMonday) Calendar.MONDAY else Calendar.SUNDAY
                // One day after the stored week end is in the following week, whose first and last
                // days are then selected. Before any week load the code falls back to the current
                // date.
                calendar.time = weekEndLiveData.value?.peekContent() ?: Date()
                calendar.add(Calendar.DATE, 1)
                calendar.set(
                    Calendar.DAY_OF_WEEK,
                    if (startOnMonday) Calendar.MONDAY else Calendar.SUNDAY
                )
                val start = calendar.time
                calendar.set(
                    Calendar.DAY_OF_WEEK,
                    if (startOnMonday) Calendar.SUNDAY else Calendar.SATURDAY
                )
                val end = calendar.time
                loadCalorieRange(start, end)
            }
            Type.MONTH -> {
                val calendar = Calendar.getInstance()
                calendar.time = monthEndLiveData.value?.peekContent() ?: Date()
                // One day after the stored month end is the first of the next month, and the day
                // is then set to that month's first and last day.
                calendar.add(Calendar.DATE, 1)
                val start = calendar.apply {
                    set(Calendar.DAY_OF_MONTH, this.getActualMinimum(Calendar.DAY_OF_MONTH))
                }.time
                val end = calendar.apply {
                    set(Calendar.DAY_OF_MONTH, this.getActualMaximum(Calendar.DAY_OF_MONTH))
                }.time
                loadCalorieRange(start, end)
            }
            else -> {
                // do nothing
            }
        }
        dataLoadedLiveData.value = Event(true)
    }

    /**
     * Loads the period that contains the present moment, which resets the navigation to today,
     * this week or this month.
     */
    fun loadCurrentPeriod() {
        val now = Date()
        when (typeLiveData.value?.peekContent()) {
            Type.DAY -> {
                // Passes the current time as both bounds, and only the date part reaches the
                // request.
                loadCalorieRange(now, now)
            }
            Type.WEEK -> {
                val calendar = Calendar.getInstance()
                // With Monday-first weeks, a Wednesday gives the Monday before it through the
                // Sunday after it. With Sunday-first weeks it gives the Sunday before it through
                // the Saturday after it.
                calendar.firstDayOfWeek =
                    if (weekStartsOnMonday.value?.peekContent() == true) Calendar.MONDAY else Calendar.SUNDAY
                calendar.time = now
                calendar.set(
                    Calendar.DAY_OF_WEEK,
                    if (weekStartsOnMonday.value?.peekContent() == true) Calendar.MONDAY else Calendar.SUNDAY
                )
                val start = calendar.time
                calendar.set(
                    Calendar.DAY_OF_WEEK,
                    if (weekStartsOnMonday.value?.peekContent() == true) Calendar.SUNDAY else Calendar.SATURDAY
                )
                val end = calendar.time
                loadCalorieRange(start, end)
            }
            Type.MONTH -> {
                val calendar = Calendar.getInstance()
                calendar.time = now
                // Both bounds keep the current time of day. They differ only in the day of month,
                // which becomes 1 and then the month's last day.
                calendar.apply {
                    set(Calendar.DAY_OF_MONTH, this.getActualMinimum(Calendar.DAY_OF_MONTH))
                }
                val firstDayOfMonth = calendar.time
                calendar.apply {
                    set(Calendar.DAY_OF_MONTH, this.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                val lastDayOfMonth = calendar.time
                loadCalorieRange(firstDayOfMonth, lastDayOfMonth)
            }
            else -> {
                // do nothing
            }
        }
        // Like the other navigation methods, this reports the load as started without waiting for
        // the response.
        dataLoadedLiveData.value = Event(true)
    }
}
