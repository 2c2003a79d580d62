/*
 * Builds a CGLIB subclass proxy of a robot and routes every call through intercept. Methods
 * annotated @SafeExecute are submitted to the robot's executor when the caller is outside that
 * executor's event loop, so they run on the robot's own thread. All other calls, and calls made
 * already on the loop, invoke the original target directly. The proxy's own fields are never used,
 * since calls land on target.
 */
package com.raltafen.rcs.core.fleet;

import com.raltafen.jlego.core.JLegoException;
import com.raltafen.rcs.core.base.annotations.SafeExecute;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cglib.proxy.Enhancer;
import org.springframework.cglib.proxy.MethodInterceptor;
import org.springframework.cglib.proxy.MethodProxy;

public class AmrWrapper implements MethodInterceptor {

    private Logger logger = LoggerFactory.getLogger(AmrWrapper.class);
    private AbstractAmr target;

    public AmrWrapper(AbstractAmr target){
        this.target = target;
    }

    public AbstractAmr wrap() {
        // Wrapping is allowed only while the target has no executor; a target that already has one
        // is rejected.
        if(target.getAmrExecutor() == null){
            Enhancer enhancer =new Enhancer();
            enhancer.setSuperclass(target.getClass());
            enhancer.setCallback(this);
            enhancer.setClassLoader(target.getClass().getClassLoader());
            // create() goes through the superclass's no-arg constructor.
            return (AbstractAmr) enhancer.create();
        }else{
            throw new JLegoException("Do not wrap Amr twice");
        }
    }

    @Override
    public Object intercept(Object o,
            Method method,
            Object[] objects,
            MethodProxy methodProxy) throws ExecutionException, InterruptedException {
        Object ret = null;
        if(method.isAnnotationPresent(SafeExecute.class)
                && notAmrBindExecutor()){
            Future future =target.getAmrExecutor()
                    .submit(
                            new SafeExecuteCallable(methodProxy,
                                    objects,
                                    method.getAnnotation(SafeExecute.class).discardable())
                    );
            // Void methods are fire-and-forget and the caller doesn't wait. Other methods block on
            // future.get, which rethrows failures as ExecutionException.
            if(!void.class.equals(method.getReturnType())){
                ret = future.get();
            }
        }else{
            // Direct calls log any throwable, then rethrow it wrapped in an ExecutionException.
            try{
                // Direct calls use reflection on target, not methodProxy, so the proxy's
                // interception is not re-entered.
                ret = method.invoke(target, objects);
            }catch (Throwable throwable){
                logger.error("AmrExecutor catch an un-handled exception", throwable);
                throwable.printStackTrace();
                throw new ExecutionException(throwable);
            }
        }

        return ret;
    }

    /**
     * Returns true only when an executor exists and the current thread isn't its event loop. With
     * no executor, annotated methods run directly on the caller.
     */
    private boolean notAmrBindExecutor(){
        return target.getAmrExecutor() != null && !target.getAmrExecutor().inEventLoop();
    }

    class SafeExecuteCallable implements Callable{

        private MethodProxy methodProxy;
        private Object[] objects;
        private long deadline;
        private boolean discardable;

        SafeExecuteCallable(MethodProxy methodProxy,
                Object[] objects,
                boolean discardable){
            this.methodProxy = methodProxy;
            this.objects = objects;
            // The deadline is fixed one minute after submission, not after the job starts.
            this.deadline = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
            // Only void methods can be discarded, because a discarded call returns null and no
            // caller waits on a void result.
            this.discardable = discardable && void.class.equals(methodProxy.getSignature().getReturnType());
        }

        @Override
        public Object call() throws Exception {
            // A job that is both expired and discardable is skipped. For example, a void call
            // queued 61 seconds behind other jobs never runs.
            if(isExpired() && discardable){
                logger.warn("Discard expired job");
                return null;
            }
            try{
                return methodProxy.invoke(target, objects);
            }catch (Throwable throwable){
                logger.error("AmrExecutor catch an un-handled exception", throwable);
                throw new ExecutionException(throwable);
            }
        }

        private boolean isExpired(){
            // A job counts as expired only once the clock is strictly past the deadline.
            return System.currentTimeMillis() - deadline > 0;
        }
    }
}
