/*
 * Records AMR warnings by polling the fleet for vehicles in an exception state, turning each
 * exception code found in the warn list into a log row, and caching per AMR the rows it treats as
 * open. Startup loads the warn list into a code-to-row-id map and schedules the poll on one
 * thread. A poll that finds the cache empty records every current warning in restart mode. Later
 * polls diff the heartbeat against the cache, inserting and pushing new warnings and closing
 * vanished ones. Both maps are static and are written by the startup method and the poll thread.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.service;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.ComposeAmrException;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.web.plugin.analysis.amr.mapper.AmrWarnListMapper;
import com.raltafen.rcs.web.plugin.analysis.amr.mapper.AmrWarnLogMapper;
import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.AmrNameAndWarnNameIdBo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.AmrWarnLogBo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.PushWarnLogBo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.po.AmrWarnListPo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.po.AmrWarnLogPo;
import com.raltafen.rcs.web.plugin.notification.service.WarnMessageFacade;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * 处理心跳异常或报警日志
 */
@Component
public class AmrWarnLogHandler {
	
	private Logger logger = LoggerFactory.getLogger(AmrWarnLogHandler.class);


	/**
	 * 缓存已存在的异常信息
	 */
	private static Map<Long, List<AmrWarnLogPo>> amrWarnLogPosCacheMap = new HashMap<>(10);

	/**
	 * rcs异常 type 缓存
	 */
	private static Map<Long, Long> warnTypeVosCatch = new HashMap<>();

	@Resource
	private FleetManager fleetManager;

	@Resource
	AmrWarnLogMapper amrWarnLogMapper;
	@Resource
	AmrWarnLogService amrWarnLogService;
	@Resource
	AmrWarnListService amrWarnListService;
	@Resource
	AmrWarnListMapper amrWarnListMapper;
	
	@Autowired
	private ApplicationContext context;

	/**
	 * Holds one worker thread, so polls never overlap and only one poll at a time touches the
	 * static maps.
	 */
	private ScheduledExecutorService scheduledThreadPool;

	@PostConstruct
	public void handleAmrWarnLog(){

		// This runs once, before scheduling, so the code map is filled before any poll. Warn rows
		// added to the table later are not picked up, and codes missing from the map are dropped
		// by both row builders.
		List<AmrWarnListPo> AmrWarnListPos = amrWarnListMapper.selectByExample(new FilterExample());
		// The map is keyed by the code an AMR reports and valued by the warn list row id stored on
		// log rows; a duplicate code keeps the last row.
		AmrWarnListPos.forEach(i->warnTypeVosCatch.put(i.getWarnId(),i.getId()));

        /* 起一个线程池来 每5秒去查询车辆异常，异常码> 0,
         * 在比对已经 只取出异常码和车辆对应关系 缓存。若同车辆同异常
         * 如果异常码> 0, 保存到amr_warn_log中
         * 如果异常码= 0, 更新amr-warn-log ,关闭异常,并清空缓存,
        * */
        scheduledThreadPool = Executors.newScheduledThreadPool(1);
        // The first run starts one second after startup, and each later run starts five seconds
        // after the previous one finishes.
        scheduledThreadPool.scheduleWithFixedDelay(new Runnable() {
	public void run() {
	    try{
		LocalDateTime date = LocalDateTime.now();

		//获取到所有非正常状态 车辆
		List<AbstractAmr> abstractAmrs = fleetManager.getExceptionAmrs();

		//如果是第一次, 把异常信息保存到mysql中。
		boolean isReStart = true;
		// Restart path: with nothing cached, every current mapped warning is new, and passing
		// isReStart true closes any rows checkExist already finds for them before they are
		// reinserted.
		if(MapUtils.isEmpty(amrWarnLogPosCacheMap) && CollectionUtils.isNotEmpty(abstractAmrs)){
			List<AmrWarnLogPo> list = getAmrWarnLogPos(abstractAmrs);
		    addAmrWarnLog(list,isReStart);
		}

		//缓存不为空时，比对心跳异常与缓存，新增或关闭异常
		if(!MapUtils.isEmpty(amrWarnLogPosCacheMap)){
		    // This also runs in the same tick right after the restart path. The rows just cached
		    // are filtered out of the new list and, being still reported, stay out of the removed
		    // list, by AmrWarnLogPo equality.
		    GetNewAndRemovedWarnLogs getNewAndRemovedWarnLogs = new GetNewAndRemovedWarnLogs(date,abstractAmrs).invoke();
		    List<AmrWarnLogPo> newAmrWarnLogs = getNewAndRemovedWarnLogs.getNewAmrWarnLogs();
		    logger.info(date+"heart newAmrWarnLogs:"+newAmrWarnLogs.toString());

		    List<AmrWarnLogPo> removeAmrWarnLogs = getNewAndRemovedWarnLogs.getRemoveAmrWarnLogs();
		    logger.info(date+"cache removeAmrWarnLogs:"+removeAmrWarnLogs.toString());
	
		    if(CollectionUtils.isNotEmpty(newAmrWarnLogs)){
			// Not a restart: warn ids that already have open database rows are cached, not
			// reinserted.
			addAmrWarnLog(newAmrWarnLogs,!isReStart);
		    }

		    if(CollectionUtils.isNotEmpty(removeAmrWarnLogs)){
			closeAmrWarnLog(removeAmrWarnLogs);
		    }
		    
		}

	    } catch (Exception e){
	    	// Catching here ends only this tick; an exception escaping run would cancel every
	    	// later scheduled run.
	    	e.printStackTrace();
		logger.error("handler amr warn log failed:"+e);
	    }
		
	}
        },1,5, TimeUnit.SECONDS);
		
	}

	@PreDestroy
	public void shutdownAmrWarnLogHandler() {
		if (scheduledThreadPool != null) {
			scheduledThreadPool.shutdownNow();
		}
	}

	/**
	 * 关闭异常
	 * @param removeAmrWarnLogs
	 */
	private void closeAmrWarnLog(List<AmrWarnLogPo> removeAmrWarnLogs) {

		for(AmrWarnLogPo removeAmrWarnLog :removeAmrWarnLogs){
		    // Removal candidates always come from the cache, so each AMR id has a list here. Lists
		    // emptied this way stay in the map as keys, so the map becomes empty again only
		    // through the clear in invoke.
		    List<AmrWarnLogPo> amrWarnLogPos = amrWarnLogPosCacheMap.get(removeAmrWarnLog.getAmrId());
		    amrWarnLogPos.remove(removeAmrWarnLog);
		}
		// Each AMR's open rows are looked up and closed on their own.
		removeAmrWarnLogs.stream().collect(Collectors.groupingBy(AmrWarnLogPo::getAmrId)).forEach((amrId, logs) -> {
			List<Long> warnListIds = logs.stream().map(AmrWarnLogPo::getWarnListId).collect(Collectors.toList());
			// What gets closed is whatever checkExist returns for this AMR and these warn ids, not
			// the cached objects themselves.
			List<AmrWarnLogPo> needCloseWarnLogPos = amrWarnLogService.checkExist(amrId, warnListIds);
			amrWarnLogService.closeAmrWarnLog(needCloseWarnLogPos);
			logger.info("The closed exceptions!"+needCloseWarnLogPos.toString());
		});
	}

	/**
	 * 新增异常日志
	 */
	private void addAmrWarnLog(List<AmrWarnLogPo> newAmrWarnLogs, boolean isReStart){
        // Grouping by AMR lets one checkExist query cover each vehicle. Example: AMR 7 with warn
        // ids 3 and 5 plus AMR 8 with warn id 3 gives two groups and two lookups.
        Map<Long, List<AmrWarnLogPo>> map = newAmrWarnLogs.stream().collect(Collectors.groupingBy(AmrWarnLogPo::getAmrId));
        Iterator<Map.Entry<Long, List<AmrWarnLogPo>>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, List<AmrWarnLogPo>> entry = iterator.next();
            Long amrId = entry.getKey();
            List<AmrWarnLogPo> list = entry.getValue();
            List<Long> warnListIds = list.stream().map(AmrWarnLogPo::getWarnListId).collect(Collectors.toList());

            List<AmrWarnLogPo> warnLogPos = amrWarnLogService.checkExist(amrId, warnListIds);
            if (CollectionUtils.isNotEmpty(warnLogPos)) {
                // Restart mode: the rows found are closed, this AMR's cache entry is replaced by
                // the list, and every row is inserted again and pushed.
                if (isReStart) {
                    amrWarnLogService.closeAmrWarnLog(warnLogPos);

                    //存储到缓存map中，amrId为key
                    amrWarnLogPosCacheMap.put(amrId, list);
                    amrWarnLogMapper.batchInsert(list);
					//推送消息
					sendWarnMessage(list);
                } else {
                    // Non-restart mode caches the whole list but inserts and pushes only warn ids
                    // with no existing row. Example: list ids 3 and 5 with an existing row for 5
                    // inserts only 3.
                    amrWarnLogPosCacheMap.computeIfAbsent(amrId, k -> new ArrayList<>()).addAll(list);
                    List<Long> existIds = warnLogPos.stream().map(AmrWarnLogPo::getWarnListId).collect(Collectors.toList());
                    List<AmrWarnLogPo> toAdd = list.stream().filter(p -> !existIds.contains(p.getWarnListId())).collect(Collectors.toList());
                    if (!toAdd.isEmpty()) {
                        amrWarnLogMapper.batchInsert(toAdd);
                        sendWarnMessage(toAdd);
                    }
                    logger.info("this amr:[{}] warnLists:[{}] already keep before", amrId, list);
                }

            } else {
                // With nothing found in the database, all rows are cached, inserted and pushed.
                amrWarnLogPosCacheMap.computeIfAbsent(amrId, k -> new ArrayList<>()).addAll(list);
                amrWarnLogMapper.batchInsert(list);
                //推送消息
				sendWarnMessage(list);
            }
        }
	}

	private void sendWarnMessage(List<AmrWarnLogPo> list) {
		list.stream().forEach(i->{
			// A row whose name lookup comes back empty is neither pushed nor logged.
			AmrNameAndWarnNameIdBo nameIdBo = amrWarnListService.getAmrNameAndWarnNameId(i.getAmrId(),i.getWarnListId());
			if(ObjectUtils.isNotEmpty(nameIdBo)){
				PushWarnLogBo pushWarnLogBo = new PushWarnLogBo();
				PushWarnLogBo pushWarnLogBo1 = pushWarnLogBo.getPushWarnLogBo(i, nameIdBo);
				context.getBean(WarnMessageFacade.class).sendWarnMessage(pushWarnLogBo1);
				logger.info("push exception message："+pushWarnLogBo1.toString());
			}

		});


	}

	/**
	 * 获取新异常日志数据
	 */
	private List<AmrWarnLogPo> getAmrWarnLogPos(List<AbstractAmr> abstractAmrs){

        // Same rows as getAmrWarnLogFromHeart, minus those already cached for their AMR; these are
        // the candidates for insertion.
        List<AmrWarnLogPo> list =  new ArrayList<>(abstractAmrs.size());
        abstractAmrs.forEach(i->{
            AmrWarnLogBo amrWarnLogBo = new AmrWarnLogBo();
            // The cast expects a ComposeAmrException; any other type throws and ends the tick in
            // the catch in run.
            ComposeAmrException amrException = (ComposeAmrException)i.getAmrException();
            List<Long> amrExceptions = amrException.getExceptionCodes();
            for (Long exception : amrExceptions) {
                AmrWarnLogPo amrWarnLogPo = amrWarnLogBo.toAmrWarnLogPo(i);
                if (warnTypeVosCatch.containsKey(exception)) {
                    amrWarnLogPo.setWarnListId(warnTypeVosCatch.get(exception));
                    amrWarnLogPo.setWarnSource(amrException.isRcsException() ? 1 : 0);
                    // The row is kept if the cache is empty, if this AMR has no cache entry, or if
                    // its cached list holds no equal row.
                    if(MapUtils.isEmpty(amrWarnLogPosCacheMap)){
                        list.add(amrWarnLogPo);
                    } else if(amrWarnLogPosCacheMap.containsKey(Long.valueOf(i.getId()))){
                        List<AmrWarnLogPo> amrWarnLogPos = amrWarnLogPosCacheMap.get(Long.valueOf(i.getId()));
                        //缓存中已有的异常不重复新增
                        if(!amrWarnLogPos.contains(amrWarnLogPo)){
                            list.add(amrWarnLogPo);
                        }
                    }else {
			list.add(amrWarnLogPo);
		    }
                }
            }
        });
		    return list;
	}

	/**
	 * 获取 异常日志数据 来自于心跳
	 */
	private List<AmrWarnLogPo> getAmrWarnLogFromHeart(List<AbstractAmr> abstractAmrs){

        // Unfiltered: every mapped warning now reported. It is used only to find which cached rows
        // have disappeared.
        List<AmrWarnLogPo> list =  new ArrayList<>(abstractAmrs.size());
        abstractAmrs.forEach(i->{
            AmrWarnLogBo amrWarnLogBo = new AmrWarnLogBo();
            ComposeAmrException amrException = (ComposeAmrException)i.getAmrException();
            List<Long> amrExceptions = amrException.getExceptionCodes();
            for (Long exception : amrExceptions) {
                AmrWarnLogPo amrWarnLogPo = amrWarnLogBo.toAmrWarnLogPo(i);
                if (warnTypeVosCatch.containsKey(exception)) {
                    amrWarnLogPo.setWarnListId(warnTypeVosCatch.get(exception));
                    amrWarnLogPo.setWarnSource(amrException.isRcsException() ? 1 : 0);
                    list.add(amrWarnLogPo);
                }
            }
        });
       return list;
	}

	/**
	 * Computes one diff of the heartbeat against the cache. Construct it with the tick's time and
	 * AMR list and call invoke before reading either list; both lists are null until then.
	 */
	private class GetNewAndRemovedWarnLogs {
		private LocalDateTime date;
		private List<AbstractAmr> abstractAmrs;
		private List<AmrWarnLogPo> newAmrWarnLogs;
		private List<AmrWarnLogPo> removeAmrWarnLogs;


		public GetNewAndRemovedWarnLogs(LocalDateTime date, List<AbstractAmr> abstractAmrs) {
			this.date = date;
			this.abstractAmrs = abstractAmrs;
		}

		public List<AmrWarnLogPo> getNewAmrWarnLogs() {
			return newAmrWarnLogs;
		}

		public List<AmrWarnLogPo> getRemoveAmrWarnLogs() {
			return removeAmrWarnLogs;
		}

		public GetNewAndRemovedWarnLogs invoke() {
			newAmrWarnLogs = new ArrayList<>();
			removeAmrWarnLogs =  new ArrayList<>();

			// When no AMR is in an exception state, every cached row is closed and the cache
			// emptied, so the next tick that sees exceptions takes the restart path.
			if(CollectionUtils.isEmpty(abstractAmrs)){
                amrWarnLogPosCacheMap.forEach((k, v)-> {
                    removeAmrWarnLogs.addAll(v);
                });

                closeAmrWarnLog(removeAmrWarnLogs);
                amrWarnLogPosCacheMap.clear();
                // closed here already: nothing is left for the caller to close
                removeAmrWarnLogs.clear();

            }else{
				//获取到最新的异常信息
				List<AmrWarnLogPo> amrNewWarnLogPosFromHeart = getAmrWarnLogPos(abstractAmrs);
				List<AmrWarnLogPo> amrWarnLogFromHeart = getAmrWarnLogFromHeart(abstractAmrs);
				logger.info(date+" heart new exception :"+ amrNewWarnLogPosFromHeart.toString());

				newAmrWarnLogs.addAll(amrNewWarnLogPosFromHeart);

				List<AmrWarnLogPo> mapList =  new ArrayList<>();
				Iterator<Map.Entry<Long, List<AmrWarnLogPo>>> iterator = amrWarnLogPosCacheMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Long, List<AmrWarnLogPo>> entry = iterator.next();
					mapList.addAll(entry.getValue());
				}
				removeAmrWarnLogs.addAll(mapList);
				// Removed means cached minus currently reported. Example: the cache for AMR 7
				// holds warn ids 3 and 5 and the heartbeat reports 5 and 9, so 3 is removed and 9
				// is new.
				removeAmrWarnLogs.removeAll(amrWarnLogFromHeart);
			}
			return this;
		}
	}
}
