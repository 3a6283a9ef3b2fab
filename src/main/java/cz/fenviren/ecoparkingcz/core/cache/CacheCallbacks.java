package cz.fenviren.ecoparkingcz.core.cache;

import cz.fenviren.ecoparkingcz.core.App;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registruje stavy aktulizace cache
 */
public class CacheCallbacks {

	/**
	 * Both locks are reentrant. setActualCacheEvent holds this lock while it calls
	 * incrementUpdateCount, which can call setActualCacheEvent(DONE) again on the same thread.
	 */
	private static final ReentrantLock
			sStateRegisterLock =
			new ReentrantLock();

	private static final ReentrantLock
			sNotifyListenersLock =
			new ReentrantLock();

	private static final AtomicInteger sUpdateCount = new AtomicInteger();

	private static List<AppCacheEventListener> sEventListeners = new ArrayList<>();

	private static final Set<CacheEvent> sUpdatedEntities = new HashSet<>();

	private static volatile boolean sUpdated;

	private static CacheEvent sActualEvent = CacheEvent.NOT_UPDATED;


	/**
	 * Increas entity update count
	 */
	private static void incrementUpdateCount() {

		try {

			sStateRegisterLock.lock();

			int updateCount = sUpdateCount.incrementAndGet();

			App.log("Actual cache count: " + updateCount);

			// Each distinct event ending in "_UPDATED_" counts once per update run. With the six such
			// constants in CacheEvent, the sixth distinct entity event fires DONE and resets the
			// count to 0. DONE itself does not end in the suffix, so the recursion stops there.
			if (updateCount >= CacheEvent.UPDATED_COUNT) {

				setActualCacheEvent(CacheEvent.DONE);

				sUpdateCount.set(0);
				sUpdatedEntities.clear();
			}
		}
		finally {
			sStateRegisterLock.unlock();
		}
	}

	/**
	 * Nastavit aktualni stav cache
	 *
	 * @param event Event
	 */
	public static void setActualCacheEvent(final CacheEvent event) {

		try {
			sStateRegisterLock.lock();

			if (event == CacheEvent.DONE) {
				sUpdated = true;
			}

			if (event == CacheEvent.UPDATE_STARTED) {
				sUpdated = false;
				sUpdateCount.set(0);
				sUpdatedEntities.clear();
			}

			sActualEvent = event;

			// Listeners run on the caller's thread with both locks held. A listener that calls
			// back into this class from another thread would wait.
			notifyListeners(event);

			// This runs after the listeners have seen the entity event, so they receive it before
			// DONE.
			if (event.name().endsWith(CacheEvent.ENTITY_UPDATED_SUFFIX) && sUpdatedEntities.add(event)) {

				incrementUpdateCount();
			}

		}
		finally {
			sStateRegisterLock.unlock();
		}
	}

	/**
	 * Je cache inicializovana?
	 *
	 * @return True if is initialized
	 */
	public static boolean isUpdated() {
		// Reads the volatile flag without taking the lock.
		return sUpdated;
	}

	/**
	 * @return Actual cahce state
	 */
	public static CacheEvent getActualCacheState() {

		try {
			sStateRegisterLock.lock();
			return sActualEvent;
		}
		finally {
			sStateRegisterLock.unlock();
		}
	}

	/**
	 * Registrace posluchace
	 */
	public static void registerEventListener(final AppCacheEventListener listener) {

		try {
			sNotifyListenersLock.lock();
			sEventListeners.add(listener);
		}
		finally {
			sNotifyListenersLock.unlock();
		}
	}

	/**
	 * Odregistrace posluchace
	 */
	public static void unRegisterEventListener(final AppCacheEventListener listener) {

		try {
			sNotifyListenersLock.lock();
			sEventListeners.remove(listener);
		}
		finally {
			sNotifyListenersLock.unlock();
		}
	}

	/**
	 * Upozorneni posluchacu o udalosti
	 *
	 * @param event Produkovana udalost
	 */
	private static void notifyListeners(final CacheEvent event) {

		try {
			sNotifyListenersLock.lock();
			// Iterates over a copy, so a listener may add or remove listeners from inside
			// onCacheEvent on the same thread.
			for (AppCacheEventListener listener : new ArrayList<>(sEventListeners)) {

				listener.onCacheEvent(event);
			}

		}
		finally {
			sNotifyListenersLock.unlock();
		}
	}


	public interface AppCacheEventListener {

		/**
		 * Schedulovana udalost
		 *
		 * @param event Uzivatelska udalost
		 */
		void onCacheEvent(CacheEvent event);
	}
}
