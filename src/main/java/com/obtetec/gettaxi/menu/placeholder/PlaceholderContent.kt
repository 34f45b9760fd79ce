/*
 * Builds 25 sample items once, when the object is first used. addItem keeps them in a list and an
 * id-keyed map, filled in step. Each item displays its content text and counts as equal to another
 * only when id, content and details all match.
 */
package com.obtetec.gettaxi.menu.placeholder

/**
 * Helper class for providing sample content for user interfaces.
 */
object PlaceholderContent {
	/**
	 * A list of sample (placeholder) items.
	 */
	val ITEMS: MutableList<PlaceholderItem> = ArrayList()

	/**
	 * A map of sample (placeholder) items, by ID.
	 */
	val ITEM_MAP: MutableMap<String, PlaceholderItem> = HashMap()

	val COUNT = 25

	init {
		// Add some sample items.
		for (i in 1..COUNT) {
			addItem(createPlaceholderItem(i))
		}
	}

	fun addItem(item: PlaceholderItem) {
		ITEMS.add(item)
		// A repeated id adds a second list entry, but the map keeps only the last item.
		ITEM_MAP[item.id] = item
	}

	fun createPlaceholderItem(position: Int): PlaceholderItem {
		return PlaceholderItem(position.toString(), "Item $position", makeDetails(position))
	}

	fun makeDetails(position: Int): String {
		val builder = StringBuilder()
		builder.append("Details about Item: ").append(position)
		// Appends one extra line per position, so item 3 gets its header plus three lines.
		for (i in 0..position - 1) {
			builder.append("\nMore details information here.")
		}
		return builder.toString()
	}

	/**
	 * A placeholder item representing a piece of content.
	 */
	class PlaceholderItem(val id: String, val content: String, val details: String) {

		override fun toString(): String = content
		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is PlaceholderItem) return false

			if (id != other.id) return false
			if (content != other.content) return false
			if (details != other.details) return false

			return true
		}

		override fun hashCode(): Int {
			var result = id.hashCode()
			result = 31 * result + content.hashCode()
			result = 31 * result + details.hashCode()
			return result
		}
	}
}
