/*
 * Reads the identity of the SIM in one slot by calling a telephony manager class through
 * reflection. The class is loaded by name, its static getDefault instance is obtained, and four
 * per-slot getters are called on that instance. If any of the reflective exceptions caught here is
 * thrown, the inherited PhoneUtilImpl lookup is used instead.
 */
package com.xiaomi.phonenum.miui;

import android.content.Context;

import com.xiaomi.phonenum.bean.Sim;
import com.xiaomi.phonenum.utils.PhoneUtilImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MiuiReflPhoneUtil extends PhoneUtilImpl {
    public MiuiReflPhoneUtil(Context context) {
        super(context);
    }

    @Override
    public Sim getSim(int slotId) {
        // Only the five reflective exception types below reach the superclass fallback. Other
        // runtime failures, such as a ClassCastException from a non-String return, propagate to
        // the caller.
        try {
            // Loading the class by name keeps this code runnable on devices without it; there the
            // ClassNotFoundException leads to the superclass path.
            Class managerClazz = Class.forName("miui.telephony.TelephonyManager");
            Method method_getDefault = managerClazz.getMethod("getDefault");
            method_getDefault.setAccessible(true);
            // getDefault is static, so null is passed as the receiver, and the returned instance
            // is the target of every later invoke.
            Object manager = method_getDefault.invoke(null);

            //获取IccId
            Method method_getSimSerialNumberForSlot = managerClazz.getMethod("getSimSerialNumberForSlot", int.class);
            method_getSimSerialNumberForSlot.setAccessible(true);
            String iccid = (String) method_getSimSerialNumberForSlot.invoke(manager, slotId);

            //获取IMSI
            Method method_getSubscriberIdForSlot = managerClazz.getMethod("getSubscriberIdForSlot", int.class);
            method_getSubscriberIdForSlot.setAccessible(true);
            String imsi = (String) method_getSubscriberIdForSlot.invoke(manager, slotId);

            //获取mccmnc
            Method method_getSimOperatorForSlot = managerClazz.getMethod("getSimOperatorForSlot", int.class);
            method_getSimOperatorForSlot.setAccessible(true);
            String mccmnc = (String) method_getSimOperatorForSlot.invoke(manager, slotId);

            Method method_getLine1NumberForSlot = managerClazz.getMethod("getLine1NumberForSlot", int.class);
            method_getLine1NumberForSlot.setAccessible(true);
            String line1Number = (String) method_getLine1NumberForSlot.invoke(manager, slotId);

            // A Sim needs both ICCID and IMSI, while mccmnc and line1Number may be null. This null
            // return is inside the try, so it does not reach the superclass fallback.
            if (iccid != null && imsi != null) {
                return new Sim(iccid, imsi, mccmnc, line1Number);
            }
            return null;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        } catch (ClassNotFoundException e3) {
            e3.printStackTrace();
        } catch (SecurityException e4) {
            e4.printStackTrace();
        }

        //反射失败，使用父类实现
        return super.getSim(slotId);
    }
}
