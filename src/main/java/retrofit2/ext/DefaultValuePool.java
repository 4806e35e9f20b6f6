/*
 * Holds a process-wide map of named default values behind a single instance. Changes are staged in
 * an Editor and published only by apply, which copies the current map, overlays the staged entries
 * and swaps the reference.
 */
package retrofit2.ext;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认值池
 */
public final class DefaultValuePool {
	private final static DefaultValuePool INSTANCE = new DefaultValuePool();
	
	public static DefaultValuePool getSingleton() {
		return INSTANCE;
	}
	
	/**
	 * 不在原地修改，apply()时整体替换为新的map
	 */
	Map<String, Object> mMap = new HashMap<>();
	
	private DefaultValuePool() {}

	public Object get(String key) {
		return mMap.get(key);
	}

	public Editor edit() {
		return new Editor(this);
	}

	/**
	 * Editor并不线程安全
	 */
	public static final class Editor {
		private final DefaultValuePool mDefaultValuePool;

		/** 存储该Editor的更改项 */
		private final Map<String, Object> mMap = new HashMap<>();

		Editor(DefaultValuePool defaultValuePool) {
			mDefaultValuePool = defaultValuePool;
		}

		/**
		 * 使用到apply()为止。都不会对外面的环境产生任何影响
		 */
		public Editor put(String key, Object value) {
			mMap.put(key, value);
			return this;
		}

		public void apply() {
			// Staged keys overwrite existing ones, and keys not staged carry over unchanged.
			Map<String, Object> freezedMap = new HashMap<>(mDefaultValuePool.mMap);
			freezedMap.putAll(mMap);
			// Readers that already got the old map keep seeing it unchanged, because it is never
			// written after the swap.
			mDefaultValuePool.mMap = freezedMap;
		}

	}
}
