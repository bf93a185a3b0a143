/*
 * Formats and parses dates with SimpleDateFormat in the default time zone, and computes week
 * boundaries relative to today. Each week helper moves a Calendar, formats the day as yyyy-MM-dd
 * and feeds it back through parse with a 00:00:00 time. The results are local midnights converted
 * to whole seconds.
 */
package com.lorlara.common.utils

import android.text.TextUtils
import android.util.Log
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

object TimeUtils {

    /**
     * 日志标签
     */
    private val TAG = TimeUtils::class.java.simpleName

    /**
     * 毫秒转化为 分:秒
     *
     * @param ms
     * @return
     */
    fun msConversion(ms: Long): String {
        // Example: 125000 ms gives minute 2 and second 5, printed as "02:05"; minutes are not
        // wrapped at an hour, so 3600000 ms gives "60:00".
        var tempStr: String
        //分
        val minute = ms / (60 * 1000)
        //秒
        var second = ms % (60 * 1000) / 1000
        tempStr = if (minute > 9) {
            minute.toString()
        } else {
            "0$minute"
        }
        tempStr += ":"
        tempStr += if (second > 9) {
            second.toString()
        } else {
            "0$second"
        }
        return tempStr
    }

    fun formatWithYMD(date:Long):String{
        // Zero is treated as no date and yields an empty string.
        if (date == 0L){
            return ""
        }
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }
    fun parse(datetime: String?): Long {
        try {
            // Null, empty or unparseable input falls back to the current time in milliseconds, so
            // a caller cannot tell a failure from the present moment.
            if (TextUtils.isEmpty(datetime)) {
                return System.currentTimeMillis()
            }
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = sdf.parse(datetime)
            return date.time
        } catch (e: ParseException) {
            Log.e(TAG, "" + e.toString())
        }
        return System.currentTimeMillis()
    }
    fun getNowFirstWeek():Long?{
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()

        c.firstDayOfWeek = Calendar.MONDAY

        // Calendar numbers the days from Sunday 1 to Saturday 7; Sunday is moved to 8 so it counts
        // as the last day of a Monday-first week. Example: Wednesday is 4, so the shift is MONDAY
        // 2 minus 4 = -2 days, and Sunday gives 2 - 8 = -6.
        var day_of_week = c.get(Calendar.DAY_OF_WEEK)
        if(day_of_week == 1){
            day_of_week += 7
        }
        println("要计算日期为:" + sdf.format(c.time)) // 当前日期
        c.add(
            Calendar.DATE,
            c.firstDayOfWeek - day_of_week
        )
        // 所在周开始日期
        println(
            "所在周星期一的日期："
                    + parse(sdf.format(c.time) + " " + "00:00:00")
        )
        return parse(sdf.format(c.time)+ " " + "00:00:00")/1000
    }
    fun getNowLastWeek():Long?{
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()

        c.firstDayOfWeek = Calendar.MONDAY

        var day_of_week = c.get(Calendar.DAY_OF_WEEK)
        if(day_of_week == 1){
            day_of_week += 7
        }
        println("要计算日期为:" + sdf.format(c.time)) // 当前日期
        c.add(Calendar.DATE, c.firstDayOfWeek - day_of_week)
        // From that Monday, adding MONDAY 2 plus 4 = 6 days lands on the Sunday of the same week.
        c.add(Calendar.DATE, c.firstDayOfWeek + 4)
        // 所在周结束日期
        println(
            "所在周星期日的日期："
                    + parse(sdf.format(c.time) + " " + "00:00:00")
        )
        return parse(sdf.format(c.time)+ " " + "00:00:00")/1000
    }
    fun getNextFirstWeek():Long?{
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()

        c.firstDayOfWeek = Calendar.MONDAY

        var day_of_week = c.get(Calendar.DAY_OF_WEEK)
        println("要计算日期为:" + sdf.format(c.time)) // 当前日期
        // Goes back seven days from today and keeps the current weekday, without moving to a
        // Monday.
        c.add(
            Calendar.DATE,
            -7
        )
        // 七天前的日期
        println(
            "所在周上星期一的日期："
                    + parse(sdf.format(c.time) + " " + "00:00:00")
        )
        return parse(sdf.format(c.time)+ " " + "00:00:00")/1000
    }
    fun getNextLastWeek():Long?{
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()

        c.firstDayOfWeek = Calendar.MONDAY

        var day_of_week = c.get(Calendar.DAY_OF_WEEK)
        println("要计算日期为:" + sdf.format(c.time)) // 当前日期
        // The result is the local midnight of the day before today.
        c.add(
            Calendar.DATE,
            -1
        )
        // 前一天的日期
        println(
            "所在周上星期日的日期："
                    + parse(sdf.format(c.time) + " " + "00:00:00")
        )
        return parse(sdf.format(c.time)+ " " + "00:00:00")/1000
    }
}
