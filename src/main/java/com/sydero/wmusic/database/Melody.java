/*
 * Plain mutable holder, set field by field. getMelodiesList fills every field from a row, and
 * persistMelody reads them all and writes the new id back after an insert.
 */
package com.sydero.wmusic.database;

/**
 * A melody as stored: its name (null while unsaved), its grid as JSON, its delay in ms as a
 * string and the path of its snapshot. id is 0 until the melody is first stored.
 */
public class Melody {

	/**
	 * 0 means unsaved; persistMelody inserts rather than updates while it stays 0.
	 */
	private long id;
	private String name;
	private String melody;
	private String delay;
	private String imagePath;

	public Melody() {
	}

	public Melody(String name) {
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMelody() {
		return melody;
	}

	public void setMelody(String melody) {
		this.melody = melody;
	}

	public String getDelay() {
		return delay;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
