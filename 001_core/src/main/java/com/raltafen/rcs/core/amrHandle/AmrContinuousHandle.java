/*
 * Applies one recovery action (big skip, small skip, retry or clear exception) to a robot through
 * the registered AmrExceptionHandle beans. It can also push a new business exception onto a robot
 * looked up by id through FleetManager. currentHandle first asks checkException whether there is a
 * business exception to act on. It then reads the static handle set that AmrHandleConfig fills at
 * startup and dispatches on the method's code. With an empty handle set the result is false.
 */
package com.raltafen.rcs.core.amrHandle;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.BusinessAmrException;
import com.raltafen.rcs.core.fleet.ComposeAmrException;
import com.raltafen.rcs.core.fleet.FleetManager;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AmrContinuousHandle {
    private static final Logger log = LoggerFactory.getLogger(AmrContinuousHandle.class);

    @Autowired
    FleetManager fleetManager;

    public boolean currentHandle(AbstractAmr abstractAmr, AmrHandleConfig.MethodNum methodNum) {
        log.info("exception handle amr is {} methodNum {}", abstractAmr.getName(), methodNum);
        // checkException returns true when there is nothing to handle, so true here means stop and
        // report false.
        if (checkException(abstractAmr)) {
            log.info("businessAmrException is null so is not handle");
            return false;
        }

        Set<AmrExceptionHandle> handleSet = AmrHandleConfig.getHandleList();
        // The first handle reached decides the result, whatever it returns; a later handle is
        // tried only when an earlier one throws. HashSet iteration order is unspecified, so with
        // several handles registered, which one answers is not fixed.
        for (AmrExceptionHandle handle : handleSet) {
            try {
                switch (methodNum.getCode()) {
                    case 1:
                        return handle.amrBigSkipHandle(abstractAmr);
                    case 2:
                        return handle.amrSmallSkipHandle(abstractAmr);
                    case 3:
                        return handle.amrReTryHandle(abstractAmr);
                    case 4:
                        return handle.amrClearExceptionHandle(abstractAmr);
                    // OTHER_HANDLE (code 99) and any other code end here with false, without
                    // trying further handles.
                    default:
                        return false;
                }
            } catch (Exception e) {
                log.info("amr exception handle class {}", handle, e);
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns true when the robot's exception is not a ComposeAmrException (the ClassCastException
     * is caught below), when reading it throws, or when it holds no business exception. Returns
     * false only when a business exception is present.
     */
    public boolean checkException(AbstractAmr abstractAmr) {
        try {
            ComposeAmrException composeAmrException = (ComposeAmrException) abstractAmr.getAmrException();
            BusinessAmrException businessAmrException = composeAmrException.checkBusinessAmrException();
            if (businessAmrException == null) {
                return true;
            }
            return false;

        } catch (Exception e) {
            log.info("wcs check exception is ", e);
            return true;
        }
    }

    /**
     * Unknown ids are ignored; for a known robot the exception is passed to its exception holder's
     * update.
     */
    public void throwWcsException(String amrId, BusinessAmrException exception) {
        AbstractAmr amr = fleetManager.getAmr(amrId);
        if (amr != null) {
            amr.getAmrException().update(exception);
        }
    }


}
