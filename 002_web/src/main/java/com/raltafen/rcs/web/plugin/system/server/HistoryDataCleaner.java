/*
 * Keeps old rows out of the tables of annotated domain classes. At bean initialisation it scans
 * the package for AutoInjectDomain subclasses that carry AutoClear. For each one it finds the
 * repository bean through a declared field whose name equals the annotation's mapper name, and
 * stores the pair in the map. A daily scheduled run then walks that map and deletes, through each
 * repository, the rows whose date field is older than the annotation's day count. The map is
 * written only during initialisation and only read afterwards.
 */
package com.raltafen.rcs.web.plugin.system.server;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.AutoClear;
import com.raltafen.rcs.core.utils.ScanUtil;
import com.raltafen.rcs.core.utils.SpringContextUtil;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class HistoryDataCleaner implements InitializingBean {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private static final String SCAN_PACKAGE = "com.raltafen";

    /**
     * Keyed by the annotation instance, and annotation equality compares member values, so two
     * classes with identical AutoClear values share one entry and the later class's repository
     * replaces the earlier one.
     */
    private final Map<AutoClear, GenericRepository> map = new HashMap<>();

    @Override
    public void afterPropertiesSet() throws Exception {
        loadCleanerMap();
    }

    /**
     * Spring cron with a seconds field: fires every day at 00:00:05.
     */
    @Scheduled(cron = "5 0 0 * * ?")
    public void scheduled() {
        logger.info("Hello, History Data Cleaner Is Working");
        map.forEach(this::doClear);
    }

    private void loadCleanerMap() {
        try {
            // An exception anywhere in the scan or lookup stops the loop, so classes processed
            // before it stay registered and the rest are skipped.
            List<Class<AutoInjectDomain>> subClasses = ScanUtil.getSubClasses(AutoInjectDomain.class, SCAN_PACKAGE);
            for (Class<AutoInjectDomain> subClass : subClasses) {
                AutoClear annotation = subClass.getAnnotation(AutoClear.class);
                if (annotation != null) {
                    GenericRepository mapper = findCleanMapper(subClass, annotation);
                    if (mapper != null) {
                        map.put(annotation, mapper);
                    }
                }
            }
        } catch (Exception e) {
            logger.warn("load cleaner map fail", e);
        }
    }

    private void doClear(AutoClear autoClear, GenericRepository mapper) {
        try {
            String field = autoClear.biginDataField();
            int ago = autoClear.daysAgo();
            // An empty field name or a negative day count disables cleaning for that entry;
            // daysAgo 0 deletes every row dated before the moment of the run, and daysAgo 30
            // deletes rows more than 30 days older than it.
            if (StringUtils.hasLength(field) && ago > -1) {
                LocalDateTime localDateTime = LocalDateTime.now().minusDays(ago);
                FilterExample example = new FilterExample();
                example.createCriteria().andFieldLessThan(field, localDateTime);
                mapper.deleteByExample(example);
            }
        } catch (Exception e) {
            // Catching here keeps one failing table from stopping the cleaning of the others in
            // the same run.
            logger.warn("clean {} table data fail {}", autoClear.mapperName(), e);
        }
    }

    /**
     * Only fields declared on the class itself are searched, and the bean is fetched by the
     * field's type, not its name; with no matching field it returns null and the class is not
     * registered.
     */
    private static GenericRepository findCleanMapper(Class<AutoInjectDomain> subClass, AutoClear autoClear) {
        GenericRepository mapper = null;
        Field[] fields = subClass.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            if (field.getName().equals(autoClear.mapperName())) {
                mapper = (GenericRepository) SpringContextUtil.getBean(field.getType());
                break;
            }
        }
        return mapper;
    }

}
