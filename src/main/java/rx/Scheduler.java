package rx;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;
import rx.functions.Func1;
import rx.internal.schedulers.SchedulerWhen;
import rx.subscriptions.MultipleAssignmentSubscription;

/**
 * A Scheduler is used to schedule work to perform at different times or periods.
 */
public abstract class Scheduler {

    /**
     * Create and return a new {@link Worker}.
     * 
     * @return a {@link Worker} which can schedule actions to run NOW/ASAP or at a given time in the future.
     */
    public abstract Worker createWorker();

    /**
     * The current time as this scheduler sees it, in milliseconds.
     */
    public long now() {
        return System.currentTimeMillis();
    }

    /**
     * Hands the running of this scheduler's work to the given combining function, through the
     * library's SchedulerWhen.
     */
    @SuppressWarnings("unchecked")
    public <S extends Scheduler & Subscription> S when(Func1<Observable<Observable<Completable>>, Completable> combine) {
        return (S) new SchedulerWhen(combine, this);
    }

    /**
     * A worker schedules actions and can be unsubscribed.
     */
    public abstract static class Worker implements Subscription {

        /**
         * Schedules an Action to run as soon as possible.
         *
         * @param action
         *            the Action to schedule
         * @return a subscription to be able to unsubscribe the action (unschedule it if not already
         *         executed)
         */
        public abstract Subscription schedule(Action0 action);

        /**
         * Schedules an Action for execution at some point in the future specified by a time delay
         * relative to the current time.
         * <p>
         * Note to implementors: non-positive {@code delayTime} should be regarded as to schedule the work for 'now'
         * 
         * @param action
         *            the Action to schedule
         * @param delayTime
         *            time to wait before executing the action; non-positive values indicate an
         *            immediate execution.
         * @param unit
         *            the time unit of {@code delayTime}
         * @return a subscription to be able to unsubscribe the action (unschedule it if not already
         *         executed)
         */
        public abstract Subscription schedule(Action0 action, long delayTime, TimeUnit unit);

        /**
         * Schedules a cancelable action to be executed periodically.
         * @param action the Action to execute periodically
         * @param initialDelay time to wait before executing the action for the first time
         * @param period the time interval to wait each time in between executing the action
         * @param unit the time unit for {@code initialDelay} and {@code period}
         * @return a subscription to be able to stop executing the action
         */
        public Subscription schedulePeriodically(final Action0 action, long initialDelay, long period, TimeUnit unit) {
            final long periodInNanos = unit.toNanos(period);
            // Ticks are fixed offsets from this start, so time spent in the action does not build
            // up drift.
            final long startInNanos = TimeUnit.MILLISECONDS.toNanos(now()) + unit.toNanos(initialDelay);
            final MultipleAssignmentSubscription mas = new MultipleAssignmentSubscription();
            final Action0 recursiveAction = new Action0() {
                long count = 0;
                @Override
                public void call() {
                    // Unsubscribing the returned subscription stops any further runs at this
                    // check.
                    if(!mas.isUnsubscribed()) {
                        action.call();
                        // With period 100 ms and the action taking 30 ms, the next delay is about
                        // 70 ms. A late tick gives a non-positive delay, which means run now.
                        long nextTick = startInNanos + (++count * periodInNanos);
                        mas.set(schedule(this, nextTick - TimeUnit.MILLISECONDS.toNanos(now()), TimeUnit.NANOSECONDS));
                    }
                }
            };
            // The inner subscription is registered before scheduling. An action that runs at once
            // and reschedules then is not overwritten by this outer assignment.
            MultipleAssignmentSubscription first = new MultipleAssignmentSubscription();
            mas.set(first);
            first.set(schedule(recursiveAction, initialDelay, unit));
            return mas;
        }

        /**
         * Wall-clock milliseconds. Subclasses may override it, and the periodic timing above
         * follows it.
         */
        public long now() {
            return System.currentTimeMillis();
        }
    }

}
