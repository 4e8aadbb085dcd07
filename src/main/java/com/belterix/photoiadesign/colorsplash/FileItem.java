/*
 * Describes one listed file by its path, title and mime type, with selection, favorite and
 * download flags; two items count as equal exactly when their paths match.
 */
package com.belterix.photoiadesign.colorsplash;

public final class FileItem {
	public boolean selected;
	public String path, title, mimeType;
	public int position;
	public boolean isFavorite;
	public boolean isDownloaded;
	private long pendingId = -1;
	public int state = 0;
	private long timestamp;

	public FileItem(final String path, final String title, final long timestamp, final String mimeType) {
		this.path = path;
		this.title = title;
		this.timestamp = timestamp;
		this.mimeType = mimeType;
	}

	/**
	 * Items built this way are marked as downloaded and get a timestamp of zero.
	 */
	public FileItem(final String path, final String title, final String mimeType, boolean isFavorite) {
		this.path = path;
		this.title = title;
		this.timestamp = 0;
		this.mimeType = mimeType;
		this.isFavorite = isFavorite;
		this.isDownloaded = true;
	}

	@Override
	public final boolean equals(final Object o) {
		if (o == null)
			return false;
		if (!(o instanceof FileItem))
			return false;
		final FileItem instance = (FileItem) o;
		return path.equals(instance.path);
	}

	@Override
	public final int hashCode() {
		// Hashes the path alone to match equals, so items with the same path land in the same hash
		// bucket.
		return path != null ? path.hashCode() : 0;
	}
}
