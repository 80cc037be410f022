/*
 * Builds a short list of string items from a byte table held in the class, then reads them in a
 * fixed order to get a package suffix, a resource name and two static method names. These are used
 * to open another installed package's context and check it step by step. b() hands this check to
 * x.b().a as a Runnable, unless r reports it is already done, and on success passes the items
 * returned by the target package to r.a. Each failed check leads to a null return, and the
 * reflective helpers pass exceptions to b0.a and return null instead of throwing. Several byte
 * tables take one byte from an expression whose random term always divides to zero, so every built
 * name is fixed.
 */
package com.geetest.onelogin.b;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.geetest.onelogin.f.f_2;
import com.geetest.onelogin.u.b0;
import com.geetest.onelogin.u.r;
import com.geetest.onelogin.u.x;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

public class c {
    /**
     * 从指定包的类加载器中加载类，读取其静态字段的值
     */
    private static String a(Context context, String packName) {
        // nextInt(5) is below 5, so dividing by 5 always gives 0 and num never changes; the class
        // name built below is the same on each call.
        byte num = (byte) (new Random().nextInt(5) / 5 + 1);
        byte[] bte = {46, 67, 111, 110, (byte) (num + 114), 116, 97, 110, 116, 115};
        String cname = packName + new String(bte);
        try {
            Class<?> clazz = context.getClassLoader().loadClass(cname);
            byte[] bp2 = {84, (byte) (num + 64), 71};
            // The field name also takes one byte from num, so it is fixed as well.
            Field f1 = clazz.getDeclaredField(new String(bp2));
            // For a static field Field.get ignores its argument, so passing the Class object
            // works; a null field value throws at toString and is caught, giving null.
            Object f1_v = f1.get(clazz);
            return f1_v.toString();
        } catch (Exception e) {
            b0.a(e);
        }
        return null;
    }

    /**
     * 在后台校验宿主包，校验通过后保存取到的配置项
     */
    public static void b() {
        if (r.b()) {
            return;
        }
        x.b().a(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stops when r.a() returns Boolean true; any other value, null included, lets
                    // the check go on.
                    Object cachedConfig = r.a();
                    if (cachedConfig instanceof Boolean && (Boolean) cachedConfig) {
                        return;
                    }
                    Context context = com.geetest.onelogin.j.b_2.b();
                    // nextInt(3)/5 is always 0 and Boolean's simple name has seven letters, so num
                    // is always 7.
                    byte num = (byte) (new Random().nextInt(3) / 5 + Boolean.class.getSimpleName().length());
                    byte[] bp0 = {99, 111, 109, 46, 103, 101, 101, 116, 101, 115, 116, 46, 111, 110, 101, (byte) (num + 101), 111, 103, 105, 110};
                    String packName = new String(bp0);
                    // Without a Context the check cannot run, so it returns and nothing is passed
                    // to r.
                    if (context == null) {
                        return;
                    }
                    StringBuffer buffer = new StringBuffer();
                    // The bytes of this fixed string are the value that the target package's
                    // static field must match.
                    Context c2 = c.a(context, packName, buffer, "Geetest_OneLogin".getBytes());
                    // The returned context's package is the prefix plus a suffix, so the
                    // startsWith test passes for any non-null result; the items reach r.a split
                    // back at each comma.
                    if (c2 != null && c2.getPackageName().startsWith(packName)) {
                        // buffer中的配置项以逗号分隔
                        r.a(buffer.toString().split(","));
                    }
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Advances the shared cursor by one node and returns its string, or null once the list is
     * exhausted. The helpers c, d, e, a(b_2) and b(b_2) behave the same, so only the order of
     * calls decides which item each one gets.
     */
    private static String c(b_2 iter) {
        String fsp = null;
        if (iter.hasNext()) {
            a_2 ndo = iter.next();
            fsp = ndo.a;
        }
        return fsp;
    }

    private static String d(b_2 iter) {
        String fsp = null;
        if (iter.hasNext()) {
            a_2 ndo = iter.next();
            fsp = ndo.a;
        }
        return fsp;
    }

    private static String e(b_2 iter) {
        String fsp = null;
        if (iter.hasNext()) {
            a_2 ndo = iter.next();
            fsp = ndo.a;
        }
        return fsp;
    }

    /**
     * 反射调用指定包中类的静态方法（参数为Context），返回结果的字符串形式
     */
    private static String b(Context context, String nname, String methodNameTwo) {
        // The random term is always 0, so num equals the length of nname's last dot-separated
        // segment; for "a.bc" that is 2, and for a name with no dot lastIndexOf gives -1 and the
        // whole name is counted.
        byte num = (byte) (new Random().nextInt(10) / 20 + nname.substring(nname.lastIndexOf(".") + 1).length());
        String className = nname + new String(new byte[]{46, 83, 117, 112, 101, (byte) (num + 104), 84, 111, 111, 108});
        try {
            Class<?> c = context.getClassLoader().loadClass(className);
            // getDeclaredMethod matches only a method declared on this class that takes exactly
            // one Context; inherited methods are not found.
            Method m1 = c.getDeclaredMethod(methodNameTwo, Context.class);
            // The receiver argument is ignored for a static method; a null result throws at
            // toString and is caught, giving null.
            Object o1 = m1.invoke(c, context);
            return o1.toString();
        } catch (Exception e) {
            b0.a(e);
        }
        return null;
    }

    /**
     * 反射调用指定包中类的无参静态方法，返回字符串数组
     */
    private static String[] a(Context context, String nname, String methodNameThree) {
        // Builds the same class name as b(Context, String, String), so both helpers reflect on one
        // class.
        byte num = (byte) (new Random().nextInt(10) / 20 + nname.substring(nname.lastIndexOf(".") + 1).length());
        String classNameTwo = nname + new String(new byte[]{46, 83, 117, 112, 101, (byte) (num + 104), 84, 111, 111, 108});
        try {
            Class<?> c = context.getClassLoader().loadClass(classNameTwo);
            Method m = c.getDeclaredMethod(methodNameThree);
            Object o = m.invoke(c);
            // A result that is not a String[] throws ClassCastException, which the catch turns
            // into null.
            return (String[]) o;
        } catch (Exception e) {
            b0.a(e);
        }
        return null;
    }

    /**
     * 创建目标包的上下文，依次校验其包名、静态字段、资源和方法返回值；
     * 全部通过后把取到的配置项用逗号拼接写入buffer
     *
     * @param context      宿主层的上下文
     * @param aPackagename 目标包名的前缀
     * @param buffer       用于接收配置项
     * @param tax          用于与静态字段的值比对
     * @return 目标包的上下文，校验失败时为null
     */
    public static Context a(Context context, String aPackagename, StringBuffer buffer, byte[] tax) {
        b_2 mIterator = a();
        mIterator.a();
        // 跳过第一个配置项
        d(mIterator);
        // Items are taken strictly in list order. After the first item is skipped, the second is
        // the package suffix, the third the resource name, the fourth the method whose result is
        // compared with f_2.b, and the fifth the method that lists the items.
        String packageSuffix = a(mIterator);
        String resName = c(mIterator);
        String checkMethodName = e(mIterator);
        String listMethodName = b(mIterator);

        // For prefix p and suffix s the package tried is p.s; a null suffix is joined as the text
        // null.
        String targetPackage = aPackagename + "." + packageSuffix;
        // nextInt(10)/11 is always 0, so num is always 3.
        byte num = (byte) (new Random().nextInt(10) / 11 + 3);
        byte[] bce = {99, 114, 101, 97, 116, 101, 80, 97, (byte) (num + 96), 107, 97, 103, 101, 67, 111, 110, (byte) (num + 113), 101, 120, 116};
        String qs = new String(bce);
        try {
            // Looks up a Context method, found by name, that takes a package name and int flags
            // and returns a Context, then calls it with flags 3; any error is handed to b0.a and
            // ends the check with null.
            Method sm = Context.class.getDeclaredMethod(qs, String.class, int.class);
            context = (Context) sm.invoke(context, targetPackage, 3);
        } catch (Exception e) {
            b0.a(e);
            return null;
        }
        // The new context must report exactly the package name that was asked for.
        if (context == null || !targetPackage.equals(context.getPackageName())) {
            return null;
        }
        if (!TextUtils.equals(context.getPackageName(), targetPackage)) {
            return null;
        }
        // Reads the static field of the target package; it must equal the tax bytes decoded with
        // the platform default charset.
        String reversalKey = a(context, targetPackage);
        String checkKey = new String(tax);
        if (reversalKey == null || !checkKey.equals(reversalKey)) {
            return null;
        }
        if (!TextUtils.equals(checkKey, reversalKey)) {
            return null;
        }
        Resources resources = context.getResources();
        // The random term is 0, so this byte depends only on how long reversalKey is after its
        // last underscore; reversalKey has to equal checkKey, so the resource type name is fixed.
        byte[] btes = {100, 114, 97, (byte) ((byte) (new Random().nextInt(10) / 18 + reversalKey.substring(reversalKey.lastIndexOf("_") + 1).length()) + 111), 97, 98, 108, 101};
        // getIdentifier returns 0 when no such resource exists, and the check below rejects that.
        String value3 = resources.getIdentifier(resName, new String(btes), targetPackage) + "";
        // 目标包中必须存在该资源
        if (Integer.parseInt(value3) <= 0) {
            return null;
        }
        // TextUtils.equals treats two nulls as equal, so a null result matches only when f_2.b
        // also returns null.
        String infos = b(context, targetPackage, checkMethodName);
        String lip = f_2.b(context);

        // A mismatch does not return at once: the null context makes the next lookup throw inside
        // its try, which returns null, so this method still returns null.
        if (!TextUtils.equals(infos, lip)) {
            context = null;
        }
        String[] taxKeys = a(context, targetPackage, listMethodName);
        if (taxKeys == null) {
            return null;
        }
        // 配置项个数需大于2
        if (taxKeys.length <= 2) {
            return null;
        }
        // Joins the items with commas and no trailing comma, after any text already in buffer; for
        // items x, y, z it appends x,y,z.
        int tklen = taxKeys.length;
        for (int i2 = 0; i2 < tklen; i2++) {
            buffer.append(taxKeys[i2]);
            if (i2 != tklen - 1) {
                buffer.append(",");
            }
        }
        // Returns the target package's context, not the context passed in.
        return context;
    }

    /**
     * 把内置的配置项构建成链表
     */
    private static b_2 a() {
        // nextInt(3)/5 is always 0, so num is always 2 and fallback is always null; the embedded
        // byte table is therefore always the text that gets split.
        byte num = (byte) (new Random().nextInt(3) / 5 + 2);
        String fallback;
        if (num == 0) {
            fallback = "0";
        } else {
            fallback = null;
        }
        // String.split reads its one-byte separator, derived from num, as a regular expression.
        String[] items = (TextUtils.isEmpty(fallback)
                ? new String(new byte[]{100, 99, 51, 52, 52, 54, 117, 100, 97, 100, (byte) (num + 51), 55, 74, 52, 55, 57, 89, 57, 53, 48, 99, 51, 102, 50, 101, 52, 54, 49, 52, 54, 102, 98, 44, 115, 117, 112, 101, 114, 100, 101, 98, 117, 103, 44, 103, 116, (byte) (num + 93), 111, 110, 101, 95, 108, 111, 103, 105, 110, 95, 108, 111, 103, 111, 44, 115, 105, 103, 110, 44, 110, 97, 109, 101})
                : fallback)
                .split(new String(new byte[]{(byte) (num + 42)}));
        int len = items.length;
        // Nodes are appended after the placeholder head, so iteration returns items in table
        // order.
        b_2 mIterator = new b_2();
        for (int i = 0; i < len; i++) {
            a_2 node = new a_2(items[i]);
            mIterator.a(node);
        }
        return mIterator;
    }

    private static String b(b_2 iterator) {
        if (iterator.hasNext()) {
            a_2 node = iterator.next();
            return node.a;
        }
        return null;
    }

    private static String a(b_2 iterator) {
        if (iterator.hasNext()) {
            a_2 node = iterator.next();
            return node.a;
        }
        return null;
    }
}
