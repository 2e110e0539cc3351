package com.jalvoza.finder

import java.time.LocalDate
import java.time.MonthDay

/**
 * SeasonalConfidenceAdjuster — boosts morel confidence when seasonally appropriate
 * and provides caution messages when out of season.
 *
 * Default region (Upper Midwest / Great Lakes):
 *  - Peckerhead (early, elongated): April 1 – April 20
 *  - Yellow/Tan morel: April 15 – April 30
 *  - Grey/dark morel: April 25 – May 15
 */
object SeasonalConfidenceAdjuster {

    // ── Season window definitions ─────────────────────────────────────────

    data class SeasonWindow(
        val start: MonthDay,
        val end: MonthDay,
        val phase: MorelPhase
    ) {
        /**
         * Both ends are inclusive. The window must not cross the new year: with start after end,
         * no date can fall in it, so contains is always false.
         */
        fun contains(date: MonthDay): Boolean =
            !date.isBefore(start) && !date.isAfter(end)
    }

    enum class MorelPhase(
        val displayName: String,
        val emoji: String,
        val boostAmount: Float,
        val description: String
    ) {
        PECKERHEAD(
            displayName  = "Early — Peckerhead Morels",
            emoji        = "🍄",
            boostAmount  = 0.07f,
            description  = "Small, elongated early-season morels emerging in low areas"
        ),
        YELLOW_TAN(
            displayName  = "Peak Yellow Morel Season",
            emoji        = "🍄",
            boostAmount  = 0.10f,
            description  = "Yellow/tan morels at their peak — most prolific flush"
        ),
        GREY_DARK(
            displayName  = "Peak Grey Morel Season",
            emoji        = "🍄",
            boostAmount  = 0.10f,
            description  = "Grey/dark morels common on higher ground and north-facing slopes"
        )
    }

    /**
     * windows must not be empty. seasonStart and seasonEnd use minBy/maxBy, which throw
     * NoSuchElementException on an empty list.
     */
    data class SeasonConfig(
        val windows: List<SeasonWindow>,
        val regionName: String = "Upper Midwest / Great Lakes"
    ) {
        /** Date when any morel season begins */
        val seasonStart: MonthDay get() = windows.minBy { it.start }.start
        /** Date when all morel activity ends */
        val seasonEnd:   MonthDay get() = windows.maxBy { it.end }.end

        /**
         * The season runs from the earliest window start to the latest window end, so a gap
         * between windows counts as in season with no active phases. The default windows leave no
         * gap (Apr 1 – May 15).
         */
        fun isInSeason(date: MonthDay): Boolean =
            !date.isBefore(seasonStart) && !date.isAfter(seasonEnd)

        fun activePhases(date: MonthDay): List<MorelPhase> =
            windows.filter { it.contains(date) }.map { it.phase }
    }

    // ── Default config (Upper Midwest / Great Lakes) ──────────────────────

    val defaultConfig = SeasonConfig(
        windows = listOf(
            // Peckerheads: April 1 – April 20
            SeasonWindow(
                start = MonthDay.of(4, 1),
                end   = MonthDay.of(4, 20),
                phase = MorelPhase.PECKERHEAD
            ),
            // Yellow/tan peak: April 15 – April 30
            SeasonWindow(
                start = MonthDay.of(4, 15),
                end   = MonthDay.of(4, 30),
                phase = MorelPhase.YELLOW_TAN
            ),
            // Grey/dark: April 25 – May 15
            SeasonWindow(
                start = MonthDay.of(4, 25),
                end   = MonthDay.of(5, 15),
                phase = MorelPhase.GREY_DARK
            )
        ),
        regionName = "Upper Midwest / Great Lakes"
    )

    // ── Public API ─────────────────────────────────────────────────────────

    data class AdjustedDetection(
        val original: Detection,
        /** Confidence after seasonal adjustment — never lower than the original */
        val adjustedConfidence: Float,
        /** If non-null, show to the user as a caution (out-of-season detection) */
        val cautionMessage: String?,
        /** Active phases for the given date */
        val activePhases: List<MorelPhase>
    )

    /**
     * Returns the seasonal context (in-season flag, active phases and status) for [date].
     */
    fun getSeasonalContext(
        date: LocalDate  = LocalDate.now(),
        config: SeasonConfig = defaultConfig
    ): SeasonalContext {
        // The year is dropped, so the same windows apply every year.
        val md       = MonthDay.from(date)
        val phases   = config.activePhases(md)
        val inSeason = config.isInSeason(md)

        return when {
            // Checked first, so an out-of-season date never reports phases.
            !inSeason -> SeasonalContext(
                isInSeason   = false,
                activePhases = emptyList(),
                statusLabel  = "Season not active",
                statusEmoji  = "🚫"
            )
            // This branch is only reached in a gap between windows, as described on isInSeason.
            phases.isEmpty() -> SeasonalContext(
                isInSeason   = true,
                activePhases = emptyList(),
                statusLabel  = "Morel Season",
                statusEmoji  = "🍄"
            )
            else -> {
                // On a tie maxBy keeps the first phase, so window order decides. On Apr 28,
                // YELLOW_TAN and GREY_DARK both give 0.10, and YELLOW_TAN wins because it is
                // listed first.
                val primary = phases.maxBy { it.boostAmount }
                SeasonalContext(
                    isInSeason   = true,
                    activePhases = phases,
                    statusLabel  = primary.displayName,
                    statusEmoji  = primary.emoji
                )
            }
        }
    }

    /**
     * Adjust a single [detection] based on the date.
     *
     * - In season:  confidence raised by the sum of active phase boosts (max 0.99).
     * - Off season: no boost; [cautionMessage] is set so the UI can warn the user.
     */
    fun adjust(
        detection: Detection,
        date: LocalDate  = LocalDate.now(),
        config: SeasonConfig = defaultConfig
    ): AdjustedDetection {
        // Only apply a seasonal boost to morel detections
        if (detection.label != DetectionLabel.MOREL) {
            // Non-morel labels keep their confidence and never get a caution, even out of season.
            return AdjustedDetection(detection, detection.confidence, null, emptyList())
        }

        val md       = MonthDay.from(date)
        val inSeason = config.isInSeason(md)
        val phases   = config.activePhases(md)

        return if (inSeason) {
            // Sum boosts for all active phases (windows can overlap)
            val totalBoost   = phases.sumOf { it.boostAmount.toDouble() }.toFloat()
            // Boosts add up where windows overlap. On Apr 18, PECKERHEAD and YELLOW_TAN give 0.17:
            // 0.80 becomes 0.97, and 0.85 becomes 1.02, capped at 0.99.
            val adjusted     = (detection.confidence + totalBoost).coerceAtMost(0.99f)
            AdjustedDetection(
                original           = detection,
                adjustedConfidence = adjusted,
                cautionMessage     = null,
                activePhases       = phases
            )
        } else {
            AdjustedDetection(
                original           = detection,
                adjustedConfidence = detection.confidence,
                cautionMessage     = "⚠️ Morels are out of season for this region — verify identification carefully",
                activePhases       = emptyList()
            )
        }
    }

    /**
     * Convenience function — adjust all detections in a list.
     */
    fun adjustAll(
        detections: List<Detection>,
        date: LocalDate  = LocalDate.now(),
        config: SeasonConfig = defaultConfig
    ): List<AdjustedDetection> = detections.map { adjust(it, date, config) }

    // ── Supporting data class ─────────────────────────────────────────────

    data class SeasonalContext(
        val isInSeason: Boolean,
        val activePhases: List<MorelPhase>,
        val statusLabel: String,
        val statusEmoji: String
    )
}
