/*
 * Aggregates a robot's current errors from four sources: robot-reported, RCS, business and
 * heartbeat timeout. update dispatches on the incoming error's class. Robot and RCS errors are
 * merged into holders created on first use, while business and heartbeat errors replace the stored
 * one. The getters flatten whatever is held into one message list, one code list and the highest
 * level.
 */
package com.raltafen.rcs.core.fleet;

import com.raltafen.rcs.core.base.exceptions.AmrHeartBeatTimeOutException;
import com.raltafen.rcs.core.base.exceptions.RCSCoreException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

public class ComposeAmrException implements IAmrException {

    private RobotAmrException robotAmrException;

    private RcsAmrException rcsAmrException;

    private BusinessAmrException businessAmrException;

    private AmrHeartBeatTimeOutException amrHeartBeatTimeOutException;

    /**
     *
     * @return true for rcs exception
     */
    public boolean isRcsException(){
        // The RCS holder is created on the first RCS update and reset to null only by the
        // emergency-stop branch in update, which is what this check follows.
        if (ObjectUtils.isNotEmpty(rcsAmrException)) return true;
        return false;
    }

    /**
     * Returns the last business error stored, or null if none was set.
     */
    public BusinessAmrException checkBusinessAmrException(){
        return businessAmrException;
    }
    @Override
    public boolean update(IAmrException amrException) {
        if(amrException instanceof RobotAmrException){
            if(robotAmrException == null){
                // An empty holder is created on the first robot error so the comparison and merge
                // below have something to act on.
                robotAmrException = new RobotAmrException(new ArrayList<>(), new ArrayList<>(), 0);
            }
            //急停解除后,清除rcs异常
            if(robotAmrException.getException().contains("急停拍下") && !amrException.getException().contains("急停拍下"))
                rcsAmrException = null;
            return robotAmrException.update(amrException);
        }else if(amrException instanceof RcsAmrException){
            if(rcsAmrException == null){
                // Placeholder RCS holder with an empty message and level 0, which the merge then
                // fills.
                rcsAmrException = new RcsAmrException(new RCSCoreException(""), 0);
            }
            return rcsAmrException.update(amrException);
        }else if(amrException instanceof BusinessAmrException){
            // Business and heartbeat errors replace the previous one rather than merging, and
            // these two branches always report a change.
            businessAmrException = (BusinessAmrException) amrException;
            return true;
        }else if(amrException instanceof AmrHeartBeatTimeOutException){
            amrHeartBeatTimeOutException = (AmrHeartBeatTimeOutException)amrException;
            return true;
        }
        // Types not matched above are ignored and reported as unchanged.
        return false;
    }

    @Override
    public List<String> getException() {
        // Messages are ordered robot, RCS, business, heartbeat. The code list below uses a
        // different order: business, RCS, robot, heartbeat.
        List<String> ret = new ArrayList<>();

        if(robotAmrException != null && robotAmrException.getException() != null){
            ret.addAll(robotAmrException.getException());
        }
        if(rcsAmrException != null && rcsAmrException.getException() != null){
            ret.addAll(rcsAmrException.getException());
        }
        if(businessAmrException != null && businessAmrException.getException() != null){
            ret.addAll(businessAmrException.getException());
        }
        if(amrHeartBeatTimeOutException != null && amrHeartBeatTimeOutException.getException() != null){
            ret.addAll(amrHeartBeatTimeOutException.getException());
        }
        return ret;
    }


    @Override
    public List<Long> getExceptionCodes(){
        List<Long> list = new ArrayList<>();
        if(ObjectUtils.isNotEmpty(businessAmrException)){
            if(businessAmrException.getExceptionCodes() != null &&
                    businessAmrException.getExceptionCodes().size() != 0) {
                list.addAll(businessAmrException.getExceptionCodes());
            }
        }
        if(rcsAmrException != null){
            if(rcsAmrException.getExceptionCodes() != null &&
                    rcsAmrException.getExceptionCodes().size() != 0) {
                list.addAll(rcsAmrException.getExceptionCodes());
            }
        }
        if(ObjectUtils.isNotEmpty(robotAmrException)){
            if(robotAmrException.getExceptionCodes() != null &&
                    robotAmrException.getExceptionCodes().size() != 0) {
                list.addAll(robotAmrException.getExceptionCodes());
            }
        }
        if(amrHeartBeatTimeOutException != null){
            if(amrHeartBeatTimeOutException.getExceptionCodes() != null &&
                    amrHeartBeatTimeOutException.getExceptionCodes().size() != 0) {
                list.addAll(amrHeartBeatTimeOutException.getExceptionCodes());
            }
        }
        return list;
    }


    @Override
    public int getLevel() {
        // Level is the maximum across held errors, and 0 when none is held. For example, robot
        // level 2 with business level 1 gives 2. RCS and business count only when their message
        // list is non-null.
        int ret = 0;
        if (robotAmrException != null){
            ret = Math.max(ret, robotAmrException.getLevel());
        }
        if (amrHeartBeatTimeOutException != null) {
            ret = Math.max(ret, amrHeartBeatTimeOutException.getLevel());
        }
        if(rcsAmrException != null && rcsAmrException.getException() != null){
            ret = Math.max(ret, rcsAmrException.getLevel());
        }
        if(businessAmrException != null && businessAmrException.getException() != null){
            ret = Math.max(ret, businessAmrException.getLevel());
        }
        return ret;
    }
}
