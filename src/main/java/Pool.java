/*
 * Caches loaded images and Av animations in static tables so repeated requests return the same
 * object, until clear drops every entry of a group. Each entry is stored twice under one key: the
 * object in cache and its group number in groups. put skips both tables when group is
 * MyTools.Pool_None, so such loads are not kept. A failed load returns null and is never cached,
 * so a later call tries again.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 资源缓存：图片与动画按路径缓存，按组（MyTools.Pool_*）清除。组 -1 不缓存。
 * 加载线程与界面线程都会取资源，所以方法都同步。
 */
public class Pool {
	private static Hashtable cache = new Hashtable();
	private static Hashtable groups = new Hashtable();

	/** 图片目录："pics" 为文件所在目录下的 pics/，以 / 开头为该目录，null 为文件所在目录 */
	public static String getImageDir(String file, String path) {
		// dir keeps its trailing slash; for example, file "/a/b.av" with path "pics" gives
		// "/a/pics/", and with path "/c" gives "/c/".
		String dir = file.substring(0, file.lastIndexOf('/') + 1);
		if (path == null) {
			return dir;
		}
		if (!path.startsWith("/")) {
			path = dir + path;
		}
		return path.endsWith("/") ? path : path + "/";
	}

	public static synchronized Image getImageFromPool(String path, int group) {
		Image img = (Image) cache.get(path);
		if (img == null) {
			try {
				// Any exception from createImage, such as a missing resource, yields null and
				// leaves the cache unchanged.
				img = Image.createImage(path);
			} catch (Exception e) {
				return null;
			}
			put(path, img, group);
		}
		return img;
	}

	public static Av getAvFromPool(String file, boolean hMirror) {
		// These short forms pass no colour swap and group Pool_None, so the result is not cached,
		// though an entry cached earlier under the same key is still returned.
		return getAvFromPool(file, null, null, null, null, null, -1, hMirror, false, MyTools.Pool_None);
	}

	public static Av getAvFromPool(String file, boolean hMirror, int group) {
		return getAvFromPool(file, null, null, null, null, null, -1, hMirror, false, group);
	}

	public static Av getAvFromPool(String file, String path, boolean hMirror) {
		return getAvFromPool(file, path, null, null, null, null, -1, hMirror, false, MyTools.Pool_None);
	}

	public static Av getAvFromPool(String file, String path, boolean hMirror, int group) {
		return getAvFromPool(file, path, null, null, null, null, -1, hMirror, false, group);
	}

	/**
	 * imgPaths 为要替换的图片名，depaths 为替换后的图片名（换色的变体），两者都进缓存键。
	 * 颜色替换参数与 vMirror 只为兼容调用，不使用。
	 */
	public static synchronized Av getAvFromPool(String file, String path, String[] imgPaths, String[] depaths,
			int[] substitutionColor, int[] substitutedColor, int colorIndex, boolean hMirror, boolean vMirror, int group) {
		// The key joins file, resolved image dir and both name lists, so the same .av with another
		// picture dir or swap set is a separate entry; hMirror is not in the key, so a cached
		// entry keeps the mirroring of the load that created it.
		String key = file + "|" + getImageDir(file, path) + "|" + join(imgPaths) + "|" + join(depaths);
		Av av = (Av) cache.get(key);
		if (av == null) {
			av = new Av();
			// A false readFile returns null before any images load and before anything is cached.
			if (!av.readFile(file)) {
				return null;
			}
			av.loadImages(path, imgPaths, depaths, substitutionColor, substitutedColor, hMirror, group);
			put(key, av, group);
		}
		return av;
	}

	public static synchronized void clear(byte group) {
		// Matching keys are collected first and removed afterwards, so neither table changes while
		// groups is being enumerated.
		Vector keys = new Vector();
		for (Enumeration e = groups.keys(); e.hasMoreElements();) {
			Object k = e.nextElement();
			if (((Integer) groups.get(k)).intValue() == group) {
				keys.addElement(k);
			}
		}
		for (int i = 0; i < keys.size(); i++) {
			cache.remove(keys.elementAt(i));
			groups.remove(keys.elementAt(i));
		}
	}

	private static void put(String key, Object o, int group) {
		if (group != MyTools.Pool_None) {
			cache.put(key, o);
			groups.put(key, new Integer(group));
		}
	}

	private static String join(String[] arr) {
		StringBuffer sb = new StringBuffer();
		// Each element is followed by a comma, so {"a","b"} gives "a,b,"; null and zero-length
		// arrays give the same output.
		for (int i = 0; arr != null && i < arr.length; i++) {
			sb.append(arr[i]).append(',');
		}
		return sb.toString();
	}
}
