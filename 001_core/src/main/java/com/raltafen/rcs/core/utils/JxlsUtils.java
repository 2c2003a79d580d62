/*
 * Fills Excel templates through JXLS and reads a workbook's first sheet back into objects through
 * annotated setters. exportExcel copies the model into a JXLS context and registers a fresh
 * instance under the name utils, so templates can call its formatting and count methods.
 * parseExcel builds one object per data row and converts the cell text to each setter's parameter
 * type. The file-name overload opens the file and hands the stream to the stream version.
 */
package com.raltafen.rcs.core.utils;

import com.raltafen.common.utils.date.DateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.jxls.common.Context;
import org.jxls.expression.JexlExpressionEvaluator;
import org.jxls.transform.Transformer;
import org.jxls.util.JxlsHelper;

public class JxlsUtils {

    /**
     * Running totals for count, keyed by name; since exportExcel creates a new JxlsUtils on every
     * call, the totals start over with each export.
     */
    private Map<String, Integer> countMap = new HashMap<>();

    public static void exportExcel(InputStream is, OutputStream os, Map<String, Object> model) throws IOException {
        Context context = new Context();
        if (model != null) {
            for (String key : model.keySet()) {
                context.putVar(key, model.get(key));
            }
        }

        JxlsHelper jxlsHelper = JxlsHelper.getInstance();
        Transformer transformer = jxlsHelper.createTransformer(is, os);
        //获得配置
        JexlExpressionEvaluator evaluator = (JexlExpressionEvaluator) transformer.getTransformationConfig().getExpressionEvaluator();
        //函数强制, 自定义功能
        Map<String, Object> funcs = new HashMap<>();
        // Registering the instance under the namespace utils lets template expressions call, for
        // example, utils:dateFmt(...); this has to happen before processTemplate evaluates the
        // template.
        funcs.put("utils", new JxlsUtils());  //添加自定义功能
        evaluator.getJexlEngine().setFunctions(funcs);
        jxlsHelper.processTemplate(context, transformer);
    }

    public static <T> List<T> parseExcel(InputStream is, Class<T> tclass) throws Exception {
        try (Workbook workbook = WorkbookFactory.create(is)) {
            int numberOfSheets = workbook.getNumberOfSheets();

            // A workbook with no sheets yields null, not an empty list; otherwise only sheet 0 is
            // read.
            if (numberOfSheets <= 0) {
                return null;
            }

            List<T> list = new ArrayList<>();

            Sheet sheet = workbook.getSheetAt(0);
            int rowNumbers = sheet.getLastRowNum() + 1;

            // Row 0 is treated as a header; getLastRowNum is zero-based, so with a last row of 10
            // the loop reads rows 1 to 10.
            for (int row = 1;row < rowNumbers;row ++) {
                Row r = sheet.getRow(row);
                if (r == null) {
                    continue;
                }
                // Annotated columns beyond the last cell, or with an empty cell, are left unset.
                int numberOfCells = r.getLastCellNum();
                // Each row needs a new instance, so the class needs a no-argument constructor;
                // only methods declared on the class itself are scanned, not inherited ones.
                T t = tclass.newInstance();
                Method[] methods = tclass.getDeclaredMethods();

                for (Method method : methods) {
                    JxlsPropertyParser annotation = method.getAnnotation(JxlsPropertyParser.class);
                    if (annotation != null) {
                        int cellVal = annotation.cellVal();
                        if (cellVal >= numberOfCells || r.getCell(cellVal) == null) {
                            continue;
                        }

                        String res = r.getCell(cellVal).toString();

                        Class<?>[] parameterTypes = method.getParameterTypes();
                        // Annotated methods must take a parameter; the first parameter decides the
                        // conversion, and types not listed below leave the value unset.
                        Class<?> parameterType = parameterTypes[0];

                        // Integers and longs are parsed as double and then truncated, so cell text
                        // 3.0 gives 3 and 2.9 gives 2; a boolean is true only for the text true,
                        // in any case.
                        if (parameterType.equals(String.class))
                            method.invoke(t, res);
                        else if (parameterType.equals(Boolean.class) || parameterType.equals(boolean.class))
                            method.invoke(t, Boolean.valueOf(res));
                        else if (parameterType.equals(Integer.class) || parameterType.equals(int.class))
                            method.invoke(t, new Double(Double.parseDouble(res)).intValue());
                        else if (parameterType.equals(Long.class) || parameterType.equals(long.class))
                            method.invoke(t, new Double(Double.parseDouble(res)).longValue());
                        else if (parameterType.equals(Double.class) || parameterType.equals(double.class))
                            method.invoke(t, Double.valueOf(res));
                        else if (parameterType.equals(Float.class) || parameterType.equals(float.class))
                            method.invoke(t, Float.valueOf(res));
                    }
                }
                list.add(t);
            }

            return list;
        }
    }

    /**  根据文件名，读取excel数据，转换为List数组或链表 */
    public static <T> List<T> parseExcel(String fileName,  Class<T> tclass) throws Exception {
        File xlsFile = new File(fileName);
        // A missing file returns null, just as a workbook with no sheets does.
        if (!xlsFile.exists()) {
            return null;
        }

        try (FileInputStream inputStream = new FileInputStream(xlsFile)) {
            return JxlsUtils.parseExcel(inputStream, tclass);
        }
    }

    public String dateFmt(Date time, String fmt) {
        // A null date and any formatting failure both yield --.
        if (null == time) {
            return "--";
        }
        try {
            return DateUtil.formatToPattern(time,fmt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "--";
    }

    public String timeFmt(Long time, String fmt) {
        if (time == null) {
            return "";
        }

        try {
            SimpleDateFormat dateFmt = new SimpleDateFormat(fmt);
            // The value is multiplied by 1000, shifted by a fixed 28800000 ms, and then formatted
            // as epoch milliseconds; a null value or a bad pattern gives an empty string.
            return dateFmt.format(time * 1000 - 28800000L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public String localDateTimeFmt(LocalDateTime time, String fmt) {
        if (time == null) {
            return "";
        }

        try {
            // A bad pattern throws here; the exception is caught and, as with a null time, an
            // empty string is returned.
            return time.format(DateTimeFormatter.ofPattern(fmt));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public Integer count(String var) {
        if (var == null) {
            return null;
        }

        // Three calls with the key a return 1, 2, then 3; a null key returns null and is not
        // counted.
        if (countMap.containsKey(var)) {
            Integer t = countMap.get(var);
            t++;
            countMap.replace(var, t);
            return t;
        } else {
            countMap.put(var,1);
            return 1;
        }
    }
}
