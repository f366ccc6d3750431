/*
 * Gives the rest of the app one named static method per analytics event, so a call site names a
 * method instead of typing a raw id string, and a mistyped method name fails to compile rather
 * than sending a new id. Every method takes only a Context, passes it with a fixed string literal
 * to the two-argument MobclickAgent.onEvent, and returns nothing. The class has no fields, so
 * there is no shared state, no setup of its own and no required call order. Any method may be
 * called any number of times, and each call makes exactly one onEvent call.
 */
package commons;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

// Umeng analytics helpers: each method reports the event whose id matches its name.
public class Tongji {

	/**
	 * The string literal is what gets sent, not the method name. Renaming this method with a
	 * refactoring tool leaves the literal unchanged. Editing the literal sends a different id
	 * while callers still compile. When adding or changing an event, update both the name and the
	 * literal by hand and keep them identical.
	 */
	public static void jsh_01_2(Context pContext) {
		// The two-argument overload sends no label or attribute map, so this records only that the
		// event happened, with no detail about it.
		MobclickAgent.onEvent(pContext, "jsh_01_2");
	}

	public static void jsh_02_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "jsh_02_2");
	}

	public static void jsh_03_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "jsh_03_2");
	}

	/**
	 * The shx_ ids differ from the jsh_ ones above only in prefix and digits. This code passes
	 * each full string as a single id and sends no separate group value, so any grouping by prefix
	 * has to be done when the data is read.
	 */
	public static void shx_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shx_01_1");
	}

	public static void shx_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shx_02_1");
	}

	public static void shx_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shx_03_1");
	}

	public static void shx_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shx_04_1");
	}

	public static void shx_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shx_05_1");
	}

	public static void shx_06_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shx_06_1");
	}

	public static void shx_07_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shx_07_1");
	}

	public static void shx_08_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shx_08_1");
	}

	public static void shx_09_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shx_09_1");
	}

	public static void shx_10_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shx_10_1");
	}

	/**
	 * The trailing number here is 2, while the earlier shx_ ids end in 1. It is plain text inside
	 * the id, so shx_11_2 and an id such as shx_11_1 would be counted as two unrelated events.
	 */
	public static void shx_11_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "shx_11_2");
	}

	/**
	 * The middle numbers in this block are zero-padded to two digits, from 01 up to 33. The
	 * padding is part of the id, so a literal written as dq_1_1 would not add to the dq_01_1
	 * count.
	 */
	public static void dq_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_01_1");
	}

	public static void dq_02_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_02_2");
	}

	public static void dq_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_03_1");
	}

	public static void dq_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_04_1");
	}

	public static void dq_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_05_1");
	}

	public static void dq_06_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_06_1");
	}

	public static void dq_07_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_07_1");
	}

	public static void dq_08_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_08_1");
	}

	public static void dq_09_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_09_1");
	}

	public static void dq_10_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_10_1");
	}

	public static void dq_11_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_11_1");
	}

	public static void dq_12_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_12_1");
	}

	public static void dq_13_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_13_1");
	}

	public static void dq_14_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_14_1");
	}

	public static void dq_15_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_15_1");
	}

	public static void dq_16_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_16_1");
	}

	public static void dq_17_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_17_1");
	}

	public static void dq_18_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_18_1");
	}

	public static void dq_19_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_19_1");
	}

	public static void dq_20_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_20_1");
	}

	public static void dq_21_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_21_1");
	}

	public static void dq_22_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_22_1");
	}

	public static void dq_23_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_23_1");
	}

	public static void dq_24_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_24_1");
	}

	public static void dq_25_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_25_1");
	}

	public static void dq_26_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_26_1");
	}

	public static void dq_27_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_27_1");
	}

	public static void dq_28_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_28_1");
	}

	public static void dq_29_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_29_1");
	}

	public static void dq_30_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_30_1");
	}

	public static void dq_31_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_31_1");
	}

	public static void dq_32_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_32_1");
	}

	public static void dq_33_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "dq_33_2");
	}

	/**
	 * Nothing here checks the Context. Whatever the caller passes goes straight to the SDK, and
	 * this class keeps no reference to it after the call returns.
	 */
	public static void rq_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "rq_01_1");
	}

	public static void rq_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "rq_02_1");
	}

	public static void rq_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "rq_03_1");
	}

	public static void rq_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "rq_04_1");
	}

	public static void rq_05_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "rq_05_2");
	}

	/**
	 * The method does nothing besides the single SDK call and returns void. Callers therefore get
	 * no sign of whether the event was stored or uploaded.
	 */
	public static void dddq_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "dddq_01_1");
	}

	public static void dddq_02_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "dddq_02_2");
	}

	/**
	 * Because the id is hard-coded, two call sites that both use this method add to one shared
	 * total. This event alone cannot tell them apart.
	 */
	public static void ddcsh_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "ddcsh_01_1");
	}

	public static void ddcsh_02_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "ddcsh_02_2");
	}

	/**
	 * Calls are independent: invoking zhsh_05_1 twice makes two onEvent calls. This class neither
	 * deduplicates nor rate-limits repeated calls.
	 */
	public static void zhsh_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhsh_01_1");
	}

	public static void zhsh_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhsh_02_1");
	}

	public static void zhsh_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhsh_03_1");
	}

	public static void zhsh_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhsh_04_1");
	}

	public static void zhsh_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhsh_05_1");
	}

	public static void zhsh_06_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhsh_06_1");
	}

	public static void zhsh_07_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhsh_07_1");
	}

	public static void zhsh_08_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhsh_08_1");
	}

	public static void zhsh_09_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhsh_09_2");
	}

	/**
	 * These helpers are static and read no instance state, so any code holding a Context can call
	 * them without creating a Tongji object.
	 */
	public static void fg_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "fg_01_1");
	}

	public static void fg_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "fg_02_1");
	}

	public static void fg_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "fg_03_1");
	}

	public static void fg_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "fg_04_1");
	}

	public static void fg_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "fg_05_1");
	}

	public static void fg_06_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "fg_06_1");
	}

	public static void fg_07_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "fg_07_1");
	}

	public static void fg_08_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "fg_08_1");
	}

	public static void fg_09_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "fg_09_1");
	}

	public static void fg_10_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "fg_10_1");
	}

	public static void fg_11_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "fg_11_1");
	}

	public static void fg_12_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "fg_12_2");
	}

	/**
	 * The first four ys_ ids end in 3, and the later ones end in 1 or 2. That last number is
	 * copied into the literal, not computed, so changing it means editing the string itself.
	 */
	public static void ys_01_3(Context pContext) {
		MobclickAgent.onEvent(pContext, "ys_01_3");
	}

	public static void ys_02_3(Context pContext) {
		MobclickAgent.onEvent(pContext, "ys_02_3");
	}

	public static void ys_03_3(Context pContext) {
		MobclickAgent.onEvent(pContext, "ys_03_3");
	}

	public static void ys_04_3(Context pContext) {
		MobclickAgent.onEvent(pContext, "ys_04_3");
	}

	public static void ys_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "ys_05_1");
	}

	public static void ys_06_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "ys_06_1");
	}

	public static void ys_07_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "ys_07_2");
	}

	/**
	 * The yd_ block ends with yd_07_5, the one id in this class whose final number is 5. Like
	 * every other suffix, it is fixed text in the literal.
	 */
	public static void yd_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yd_01_1");
	}

	public static void yd_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yd_02_1");
	}

	public static void yd_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yd_03_1");
	}

	public static void yd_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yd_04_1");
	}

	public static void yd_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yd_05_1");
	}

	public static void yd_06_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "yd_06_2");
	}

	public static void yd_07_5(Context pContext) {
		MobclickAgent.onEvent(pContext, "yd_07_5");
	}

	/**
	 * This class has no method that takes the id as a parameter. Each id it can send therefore
	 * appears as a literal here, and a new event needs a new method.
	 */
	public static void gj_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "gj_01_1");
	}

	public static void gj_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "gj_02_1");
	}

	public static void gj_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "gj_03_1");
	}

	public static void gj_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "gj_04_1");
	}

	public static void gj_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "gj_05_1");
	}

	public static void gj_06_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "gj_06_2");
	}

	/**
	 * The method name and its literal are identical. An id seen in the analytics data can be
	 * searched for and leads straight here; the call sites then show up as usages of the method.
	 */
	public static void lx_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "lx_01_1");
	}

	public static void lx_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "lx_02_1");
	}

	public static void lx_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "lx_03_1");
	}

	public static void lx_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "lx_04_1");
	}

	public static void lx_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "lx_05_1");
	}

	public static void lx_06_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "lx_06_2");
	}

	/**
	 * This class adds no synchronization and has no state to guard, so calls from several threads
	 * share nothing inside Tongji.
	 */
	public static void jg_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jg_01_1");
	}

	public static void jg_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jg_02_1");
	}

	public static void jg_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jg_03_1");
	}

	public static void jg_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jg_04_1");
	}

	public static void jg_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jg_05_1");
	}

	public static void jg_06_4(Context pContext) {
		MobclickAgent.onEvent(pContext, "jg_06_4");
	}

	public static void jg_07_4(Context pContext) {
		MobclickAgent.onEvent(pContext, "jg_07_4");
	}

	public static void jg_08_4(Context pContext) {
		MobclickAgent.onEvent(pContext, "jg_08_4");
	}

	public static void jg_09_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jg_09_1");
	}

	public static void jg_10_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jg_10_1");
	}

	public static void jg_11_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jg_11_1");
	}

	public static void jg_12_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "jg_12_2");
	}

	/**
	 * The shjhy_, shjhsh_ and shjhq_ families all start with shjh. A filter on the prefix shjh
	 * would match shjhy_01_1, shjhsh_01_1 and shjhq_01_1 together. To select one family, use its
	 * full prefix with the trailing underscore.
	 */
	public static void shjhy_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shjhy_01_1");
	}

	public static void shjhy_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shjhy_02_1");
	}

	public static void shjhy_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shjhy_03_1");
	}

	public static void shjhy_04_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "shjhy_04_2");
	}

	/**
	 * The prefix shph likewise matches both this shphsh_ block and the shphq_ block below. Only
	 * shphsh_, with its underscore, selects these five ids alone.
	 */
	public static void shphsh_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shphsh_01_1");
	}

	public static void shphsh_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shphsh_02_1");
	}

	public static void shphsh_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shphsh_03_1");
	}

	public static void shphsh_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shphsh_04_1");
	}

	public static void shphsh_05_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "shphsh_05_2");
	}

	public static void shphq_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shphq_01_1");
	}

	public static void shphq_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shphq_02_1");
	}

	public static void shphq_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shphq_03_1");
	}

	public static void shphq_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shphq_04_1");
	}

	public static void shphq_05_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "shphq_05_2");
	}

	public static void shjhsh_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shjhsh_01_1");
	}

	public static void shjhsh_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shjhsh_02_1");
	}

	public static void shjhsh_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shjhsh_03_1");
	}

	public static void shjhsh_04_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "shjhsh_04_2");
	}

	public static void shjhq_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shjhq_01_1");
	}

	public static void shjhq_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shjhq_02_1");
	}

	public static void shjhq_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shjhq_03_1");
	}

	public static void shjhq_04_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "shjhq_04_2");
	}

	/**
	 * The order of methods in the class has no effect, because each event is reached by its method
	 * name. A new zhy_ method can be placed anywhere without changing the ids around it.
	 */
	public static void zhy_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhy_01_1");
	}

	public static void zhy_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhy_02_1");
	}

	public static void zhy_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhy_03_1");
	}

	public static void zhy_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhy_04_1");
	}

	public static void zhy_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhy_05_1");
	}

	public static void zhy_06_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhy_06_1");
	}

	public static void zhy_10_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhy_10_1");
	}

	public static void zhy_11_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhy_11_1");
	}

	public static void zhy_12_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhy_12_1");
	}

	public static void zhy_13_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhy_13_1");
	}

	public static void zhy_14_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhy_14_1");
	}

	public static void zhy_15_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhy_15_1");
	}

	public static void zhy_16_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhy_16_1");
	}

	public static void zhy_17_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhy_17_2");
	}

	public static void zhy_18_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zhy_18_1");
	}

	/**
	 * The hyjd_ family has deeper ids further down, such as hyjd_sx_fl_01_1. Each of them is still
	 * one flat string passed as is.
	 */
	public static void hyjd_01_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_01_2");
	}

	public static void hyjd_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_02_1");
	}

	public static void hyjd_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_03_1");
	}

	public static void hyjd_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_04_1");
	}

	public static void hyjd_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_05_1");
	}

	public static void hyjd_06_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_06_1");
	}

	public static void hyjd_07_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_07_1");
	}

	public static void hyjd_08_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_08_1");
	}

	public static void hyjd_sx_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_sx_01_1");
	}

	public static void hyjd_sx_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_sx_02_1");
	}

	public static void hyjd_sx_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_sx_03_1");
	}

	public static void hyjd_sx_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_sx_04_1");
	}

	public static void hyjd_sx_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_sx_05_1");
	}

	public static void hyjd_sx_06_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_sx_06_1");
	}

	/**
	 * Recording hyjd_sx_fl_01_1 sends only that string. It does not also add to hyjd_sx_01_1 or to
	 * any plain hyjd_ id, so totals for a family have to be summed when the data is read.
	 */
	public static void hyjd_sx_fl_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_sx_fl_01_1");
	}

	public static void hyjd_sx_fl_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_sx_fl_02_1");
	}

	public static void hyjd_sx_fl_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_sx_fl_03_1");
	}

	public static void hyjd_sx_fl_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_sx_fl_04_1");
	}

	public static void hyjd_sx_fl_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_sx_fl_05_1");
	}

	public static void hyjd_sx_fl_06_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_sx_fl_06_1");
	}

	/**
	 * hyjd_sx_jl_01_1 and hssy_sx_jl_01_1 further down share the tail sx_jl_01_1 but are different
	 * ids. Combining them into one figure has to happen when the data is analysed.
	 */
	public static void hyjd_sx_jl_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_sx_jl_01_1");
	}

	public static void hyjd_sx_jl_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_sx_jl_02_1");
	}

	public static void hyjd_sx_jl_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_sx_jl_03_1");
	}

	public static void hyjd_sx_cq_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_sx_cq_01_1");
	}

	public static void hyjd_sx_fg_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_sx_fg_01_1");
	}

	public static void hyjd_sx_fg_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hyjd_sx_fg_02_1");
	}

	/**
	 * The hssy_ ids follow the same layout as hyjd_: eight plain ids, then six sx_ ids, then fl_,
	 * jl_, fg_ and cq_ ones. This block has three fl_ entries where hyjd_ has six.
	 */
	public static void hssy_01_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_01_2");
	}

	public static void hssy_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_02_1");
	}

	public static void hssy_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_03_1");
	}

	public static void hssy_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_04_1");
	}

	public static void hssy_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_05_1");
	}

	public static void hssy_06_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_06_1");
	}

	public static void hssy_07_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_07_1");
	}

	public static void hssy_08_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_08_1");
	}

	public static void hssy_sx_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_sx_01_1");
	}

	public static void hssy_sx_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_sx_02_1");
	}

	public static void hssy_sx_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_sx_03_1");
	}

	public static void hssy_sx_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_sx_04_1");
	}

	public static void hssy_sx_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_sx_05_1");
	}

	public static void hssy_sx_06_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_sx_06_1");
	}

	public static void hssy_sx_fl_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_sx_fl_01_1");
	}

	public static void hssy_sx_fl_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_sx_fl_02_1");
	}

	public static void hssy_sx_fl_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_sx_fl_03_1");
	}

	public static void hssy_sx_jl_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_sx_jl_01_1");
	}

	public static void hssy_sx_jl_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_sx_jl_02_1");
	}

	public static void hssy_sx_jl_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_sx_jl_03_1");
	}

	public static void hssy_sx_fg_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_sx_fg_01_1");
	}

	public static void hssy_sx_cq_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hssy_sx_cq_01_1");
	}

	public static void hqfw_01_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_01_2");
	}

	public static void hqfw_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_02_1");
	}

	public static void hqfw_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_03_1");
	}

	public static void hqfw_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_04_1");
	}

	public static void hqfw_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_05_1");
	}

	public static void hqfw_06_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_06_1");
	}

	public static void hqfw_07_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_07_1");
	}

	public static void hqfw_08_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_08_1");
	}

	public static void hqfw_sx_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_sx_01_1");
	}

	public static void hqfw_sx_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_sx_02_1");
	}

	public static void hqfw_sx_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_sx_03_1");
	}

	public static void hqfw_sx_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_sx_05_1");
	}

	public static void hqfw_sx_06_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_sx_06_1");
	}

	public static void hqfw_sx_fl_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_sx_fl_01_1");
	}

	public static void hqfw_sx_fl_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_sx_fl_02_1");
	}

	public static void hqfw_sx_fl_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_sx_fl_03_1");
	}

	public static void hqfw_sx_fl_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_sx_fl_04_1");
	}

	public static void hqfw_sx_fl_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_sx_fl_05_1");
	}

	public static void hqfw_sx_fl_06_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_sx_fl_06_1");
	}

	public static void hqfw_sx_fl_07_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_sx_fl_07_1");
	}

	public static void hqfw_sx_fl_08_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_sx_fl_08_1");
	}

	public static void hqfw_sx_jl_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_sx_jl_01_1");
	}

	public static void hqfw_sx_jl_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_sx_jl_02_1");
	}

	public static void hqfw_sx_jl_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_sx_jl_03_1");
	}

	public static void hqfw_sx_cq_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_sx_cq_01_1");
	}

	/**
	 * This fl_ method comes after the cq_ entry instead of beside the other hqfw_sx_fl_ methods.
	 * Its position changes nothing; only its name and literal matter.
	 */
	public static void hqfw_sx_fl_09_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hqfw_sx_fl_09_1");
	}

	/**
	 * th_pptm_lq_ok_04_2 below is the longest id in this class. This code sends it unchanged, with
	 * no trimming and no splitting on underscores.
	 */
	public static void th_pptm_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "th_pptm_01_1");
	}

	public static void th_pptm_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "th_pptm_02_1");
	}

	public static void th_pptm_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "th_pptm_03_1");
	}

	public static void th_pptm_lq_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "th_pptm_lq_01_1");
	}

	public static void th_pptm_lq_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "th_pptm_lq_02_1");
	}

	public static void th_pptm_lq_ok_04_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "th_pptm_lq_ok_04_2");
	}

	public static void th_01_4(Context pContext) {
		MobclickAgent.onEvent(pContext, "th_01_4");
	}

	public static void th_02_4(Context pContext) {
		MobclickAgent.onEvent(pContext, "th_02_4");
	}

	public static void th_03_4(Context pContext) {
		MobclickAgent.onEvent(pContext, "th_03_4");
	}

	public static void th_04_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "th_04_2");
	}

	public static void th_sjyh_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "th_sjyh_01_1");
	}

	/**
	 * th_zxth_02_1 and zxth_02_1 below share the tail zxth_02_1 but are separate ids. Calling one
	 * never adds to the other, so a caller must use the method whose full name matches the event
	 * meant.
	 */
	public static void th_zxth_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "th_zxth_02_1");
	}

	public static void zxth_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zxth_01_1");
	}

	public static void zxth_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "zxth_02_1");
	}

	public static void zxth_03_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "zxth_03_2");
	}

	/**
	 * Each helper has a single side effect and no return value. Checking a call site therefore
	 * comes down to which helper it invokes; there is no result to assert on afterwards.
	 */
	public static void wd_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "wd_01_1");
	}

	public static void wd_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "wd_02_1");
	}

	public static void wd_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "wd_03_1");
	}

	public static void wd_04_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "wd_04_2");
	}

	public static void wd_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "wd_05_1");
	}

	public static void wd_06_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "wd_06_1");
	}

	public static void wd_07_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "wd_07_1");
	}

	public static void wd_08_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "wd_08_1");
	}

	public static void shc_01_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "shc_01_2");
	}

	public static void shc_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shc_02_1");
	}

	public static void shc_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shc_03_1");
	}

	public static void shc_04_4(Context pContext) {
		MobclickAgent.onEvent(pContext, "shc_04_4");
	}

	public static void shc_05_4(Context pContext) {
		MobclickAgent.onEvent(pContext, "shc_05_4");
	}

	/**
	 * The shc_sp_ and shc_sj_ ids both use the numbers 01 to 04. The sp and sj parts are what keep
	 * these eight ids distinct, so they must stay in any id added to either group.
	 */
	public static void shc_sp_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shc_sp_01_1");
	}

	public static void shc_sp_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shc_sp_02_1");
	}

	public static void shc_sp_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shc_sp_03_1");
	}

	public static void shc_sp_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shc_sp_04_1");
	}

	public static void shc_sj_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shc_sj_01_1");
	}

	public static void shc_sj_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shc_sj_02_1");
	}

	public static void shc_sj_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shc_sj_03_1");
	}

	public static void shc_sj_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "shc_sj_04_1");
	}

	/**
	 * tz_04_2 closes this block with a 2 where the others end in 1. As elsewhere, that number is
	 * fixed text and no order or threshold comes from it in this code.
	 */
	public static void tz_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "tz_01_1");
	}

	public static void tz_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "tz_02_1");
	}

	public static void tz_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "tz_03_1");
	}

	public static void tz_04_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "tz_04_2");
	}

	/**
	 * The gy_, gzh_ and wz_ groups hold just one or two ids each. A group with a single id still
	 * needs its own method, because nothing here can send an id chosen at run time.
	 */
	public static void gy_01_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "gy_01_2");
	}

	public static void gy_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "gy_02_1");
	}

	public static void gzh_01_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "gzh_01_2");
	}

	public static void wz_01_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "wz_01_2");
	}

	/**
	 * AppStart, AppCrash and callPhone use mixed-case names with no numeric parts. The literal is
	 * passed unchanged, so its exact case, AppStart rather than appstart, is what the SDK
	 * receives.
	 */
	public static void AppStart(Context pContext) {
		MobclickAgent.onEvent(pContext, "AppStart");
	}

	/**
	 * Only the fixed id is sent. No exception, stack trace or message reaches the SDK through this
	 * call, so it records that the event happened and nothing about its cause.
	 */
	public static void AppCrash(Context pContext) {
		MobclickAgent.onEvent(pContext, "AppCrash");
	}

	/**
	 * This helper only reports the event. It takes no phone number and starts no call, and it uses
	 * the context solely for the SDK call.
	 */
	public static void callPhone(Context pContext) {
		MobclickAgent.onEvent(pContext, "callPhone");
	}

}
