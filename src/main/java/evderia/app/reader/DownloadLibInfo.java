/*
 * Packs six fields into a Parcel and rebuilds them through CREATOR, so the state can travel in an
 * Intent or a saved bundle.
 */
package evderia.app.reader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where the download screen stood when a book was opened, so it can come back to the same list.
 */
public class DownloadLibInfo implements Parcelable {

	public String libCode;
	public String category;
	public String keyword;
	public int searchType;
	public int sort;
	public int page;

	public int describeContents() {
		return 0;
	}

	/**
	 * The fields are written in a fixed order that createFromParcel reads back in the same order;
	 * a new field must go at the same place in both, or every later value shifts. Null strings
	 * survive, as writeString and readString carry null.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(libCode);
		out.writeString(category);
		out.writeString(keyword);
		out.writeInt(searchType);
		out.writeInt(sort);
		out.writeInt(page);
	}

	public static final Parcelable.Creator<DownloadLibInfo> CREATOR = new Parcelable.Creator<DownloadLibInfo>() {
		public DownloadLibInfo createFromParcel(Parcel in) {
			DownloadLibInfo info = new DownloadLibInfo();
			info.libCode = in.readString();
			info.category = in.readString();
			info.keyword = in.readString();
			info.searchType = in.readInt();
			info.sort = in.readInt();
			info.page = in.readInt();
			return info;
		}

		public DownloadLibInfo[] newArray(int size) {
			return new DownloadLibInfo[size];
		}
	};
}
