package com.lorlara.common.config

/**
 * Menu of a family's leader or manager (ChoosePopup on MyFamilyActivity), indexed 0 to 4:
 * settings, manage members, edit, transfer, leave.
 */
val MANAGE_SELECT = listOf("家族设置", "成员管理", "编辑家族", "转让家族", "退出家族")

/** Menu of an ordinary family member: any choice leaves the family. */
val STAFF_SELECT = listOf("退出家族")

/** Tabs of FamilySetActivity: index 0 is this week, 1 the seven days before today. */
val WEEK_SELECT = listOf("本周", "上周")
