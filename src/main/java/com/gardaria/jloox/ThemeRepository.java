package com.gardaria.jloox;

import java.awt.Paint;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Class that manages the repository of CustomDrawInfo
 * 
 */
class ThemeRepository {
	
	/**
	 * Shared CustomDrawInfo objects, each with a count of the links using it in _nbLinks.
	 */
	Vector _repository = null;

	/**
	 * The themes of the stream last read, by their index in it: the index that the links of that
	 * stream saved.
	 */
	private final Vector _read = new Vector();
	
	public ThemeRepository() {
		_repository = new Vector(10,10);
	}

    //-------------------------------------------------------------------------
	/**
	 * Return a pointer to a CustomDrawInfo with what is described in the
	 * arguments.<br>
	 * If such a CustomDrawInfo already exists, a reference to it is
	 * returned.<br>
	 * If not, a reference to the newly created CustomDrawInfo is returned.
	 * 
	 * @return pointer to CustomDrawInfo
	 */
	public CustomDrawInfo requestTheme(LxAbstractLink link,
			GeneralPath[] abstractShapes,
			Paint[] linePaints, 
			Paint[] fillPaints
			) {

		// Create a ghost CustomDrawInfo to serve as a term of comparison
		CustomDrawInfo customDrawInfoRef = new CustomDrawInfo(); 
		customDrawInfoRef._shapes = abstractShapes;
		customDrawInfoRef._linePaint = linePaints;
		customDrawInfoRef._fillPaint = fillPaints;

		// Look if one of the Custom draw Info in repository is equal to the
		// one described by the argument
		boolean themeAlreadyIn = false;
		CustomDrawInfo customDrawInfo;
		int themeCount = _repository.size();
		for (int i = 0; i < themeCount; i++) {
			customDrawInfo = (CustomDrawInfo) _repository.get(i);
			// Matching is graphical, so links with equal shapes and paints share one instance
			// instead of each owning a copy.
			if (customDrawInfo.graphicallyEquals(customDrawInfoRef)) {
				customDrawInfoRef = customDrawInfo;
				themeAlreadyIn = true;
				break;
			}
		}

		if (!themeAlreadyIn) {
			_repository.add(customDrawInfoRef);
		}

		// A link asking again for the theme it already holds is not counted twice.
		if (customDrawInfoRef != link._customDrawInfo) {
			customDrawInfoRef._nbLinks++;
		}
		
		return customDrawInfoRef;
	}

	//---------------------------------------------------------------------------
	/**
	 * Release a reference to a CustomDrawInfo.<br>
	 * If the reference becomes unsued, the CustomDrawInfo is deleted.
	 */
	public void releaseTheme(LxAbstractLink link, CustomDrawInfo c) {
		if (c == null) return;
			// A count already at zero is left as is, so extra releases never drive it negative.
			if (c._nbLinks == 0) return;
			c._nbLinks--;
			if (c._nbLinks <= 0) {
				// Removes the first element equal to c by equals(), which may differ from the
				// graphical match used in requestTheme.
				_repository.remove(c);
			}
	}

	//--------------------------------------------------------------------------------
	/**
	 * Returns the index into the vector of the reference passed as argument.
	 * Insures a linear matching at most.
	 */
	public int getThemeIndex(CustomDrawInfo c) {
		return _repository.indexOf(c);
	}

	//--------------------------------------------------------------------------------
	/**
	 * Returns the theme saved at the given index in the stream last read, as held by the
	 * repository. The repository may hold other themes before it, so the index is not its
	 * position in the vector.
	 * Throws ArrayIndexOutOfBoundsException if the index passed is out of bounds.
	 */
	public CustomDrawInfo getTheme(int index) {
		return (CustomDrawInfo) _read.get(index);
	}

	//--------------------------------------------------------------------------------
	/**
	 * Save the CustomDrawInfo to the given OutputStream.
	 */
	public void save(OutputStream outputStream) throws IOException {
		int howManyThemes = _repository.size();
		CustomDrawInfo customDrawInfo = null;
		// Format: theme count, then for each theme its link count followed by its own data; read()
		// expects this order.
		LxSaveUtils.writeInt(outputStream,howManyThemes);
		for (int i = 0; i < howManyThemes; i++) {
			customDrawInfo = (CustomDrawInfo) _repository.get(i);
			LxSaveUtils.writeInt(outputStream,customDrawInfo._nbLinks);
			customDrawInfo.save(outputStream);
		}
	}

	//--------------------------------------------------------------------------------
	/**
	 * Read a CustomDrawInfo from the given InputStream
	 */
	public void read(InputStream inputStream,String version) throws IOException {
		CustomDrawInfo customDrawInfo = null;
		int howManyThemes = LxSaveUtils.readInt(inputStream);
		int nbLinks;
		_read.clear();
		for (int i = 0; i < howManyThemes; i++) {
			nbLinks = LxSaveUtils.readInt(inputStream);
			customDrawInfo = CustomDrawInfo.readTheme(inputStream,version);
			// Link counts are restored from the stream rather than rebuilt from the links. A
			// theme equal to one already held is shared: the links read use the held one, which
			// counts them too.
			CustomDrawInfo held = find(customDrawInfo);
			if (held == null) {
				customDrawInfo._nbLinks = nbLinks;
				_repository.add(customDrawInfo);
				held = customDrawInfo;
			} else {
				held._nbLinks += nbLinks;
			}
			_read.add(held);
		}
	}

	//--------------------------------------------------------------------------------
	/**
	 * Returns the theme of the repository equal to the given one, or null.
	 */
	private CustomDrawInfo find(CustomDrawInfo customDrawInfo) {
		int howManyThemes = _repository.size();
		for (int i = 0; i < howManyThemes; i++) {
			CustomDrawInfo theme = (CustomDrawInfo) _repository.get(i);
			if (customDrawInfo.equals(theme)) {
				return theme;
			}
		}
		return null;
	}
}
