/*
 * Forwards incoming method-channel calls to a PlayerWrapper and sends the result back through a
 * ReplyCallback. Each PlayerBridge is built with one fixed kind, and every handle call branches on
 * that kind to choose a single action: configure, enable, rate, volume, the playAfterSeek toggles,
 * seek, two getters on the exoPlayer, or readState. Every reply is a list: a success carries one
 * element (null or the returned value), and a failure carries three strings: simple class name,
 * toString, and cause plus stack trace. Seeks share the pendingSeek and playAfterSeek fields on
 * the wrapper, so a new seek has to settle any earlier one first.
 */
package app.player

import T0.F_2
import T0.q0_2
import android.util.Log
import channel.MethodCallHandler
import messages.ReplyCallback

/**
 * kind never changes after construction, so one instance answers only one kind of call; any value
 * outside 0 to 8 falls through to readState.
 */
class PlayerBridge(val player: PlayerWrapper, val kind: Int) : MethodCallHandler {

    override fun handle(args: Any?, reply: ReplyCallback) {
        when (kind) {
            0 -> {
                // The casts run outside the try, so arguments of the wrong shape or type throw out
                // of handle and no reply is sent.
                val list = args as List<Any?>
                val durationMillis = list[0] as Long
                val waveformId = list[1] as Long
                reply.reply(
                    try {
                        player.configure(durationMillis, waveformId)
                        listOf(null)
                    } catch (e: Throwable) {
                        // Builds the same three-element error reply used by every branch, so the
                        // caller can tell failure from success by list length alone.
                        listOf(e.javaClass.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")
                    }
                )
            }
            1 -> {
                val list = args as List<Any?>
                val enabled = list[0] as Boolean
                reply.reply(
                    try {
                        player.setEnabled(enabled)
                        listOf(null)
                    } catch (e: Throwable) {
                        listOf(e.javaClass.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")
                    }
                )
            }
            2 -> {
                val list = args as List<Any?>
                val playbackRate = list[0] as Double
                reply.reply(
                    try {
                        player.setPlaybackRate(playbackRate)
                        listOf(null)
                    } catch (e: Throwable) {
                        listOf(e.javaClass.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")
                    }
                )
            }
            3 -> {
                val list = args as List<Any?>
                val volumeLevel = list[0] as Double
                reply.reply(
                    try {
                        player.setVolume(volumeLevel)
                        listOf(null)
                    } catch (e: Throwable) {
                        listOf(e.javaClass.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")
                    }
                )
            }
            4 -> {
                reply.reply(
                    try {
                        // On a disposed player nothing is changed, but the reply is still the
                        // success list.
                        if (!player.disposed) {
                            // While a seek is pending, playback resumes once it completes
                            if (player.pendingSeek != null) {
                                player.playAfterSeek = true
                            } else {
                                with(player.exoPlayer as PlayerHandle) {
                                    val impl = this as F_2
                                    impl.N()
                                    impl.K(1, true)
                                }
                            }
                        }
                        listOf(null)
                    } catch (e: Throwable) {
                        listOf(e.javaClass.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")
                    }
                )
            }
            5 -> {
                reply.reply(
                    try {
                        // The flag is cleared before the disposed check, so it is reset even when
                        // the player is disposed.
                        player.playAfterSeek = false
                        if (!player.disposed) {
                            with(player.exoPlayer as PlayerHandle) {
                                val impl = this as F_2
                                impl.N()
                                impl.K(1, false)
                            }
                        }
                        listOf(null)
                    } catch (e: Throwable) {
                        listOf(e.javaClass.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")
                    }
                )
            }
            6 -> {
                val list = args as List<Any?>
                val position = list[0] as Long
                // Wraps a Result into the success or error reply list; it is given to SeekTimeout,
                // so a seek that starts is answered through it rather than directly in this
                // branch.
                val callback: (Result<Unit>) -> Unit = { result ->
                    val error = result.exceptionOrNull()
                    if (error != null) {
                        reply.reply(listOf(error.javaClass.simpleName, error.toString(), "Cause: ${error.cause}, Stacktrace: ${Log.getStackTraceString(error)}"))
                    } else {
                        reply.reply(listOf(null))
                    }
                }
                if (!player.disposed) {
                    with(player.exoPlayer as F_2) {
                        val duration = t()
                        val fixedPosition = if (position < 0) 0L else position
                        // -9223372036854775807L marks an unknown duration; a negative known duration clamps to 0
                        val maxPosition = if (duration < 0) 0L else duration
                        // Example: with a duration of 5000, a position of -5 gives 0 and 9000
                        // gives 5000. With the unknown-duration marker, 9000 stays 9000. A
                        // negative duration other than the marker clamps every target to 0.
                        val fixedPositionByDuration = if (duration == -9223372036854775807L) fixedPosition else if (fixedPosition > maxPosition) maxPosition else fixedPosition
                        val previousTimeout = player.pendingSeek
                        // playAfterSeek is read from u() only when no seek is pending, so during a
                        // chain of quick seeks the value from the first seek carries through to
                        // the last.
                        if (previousTimeout == null) {
                            player.playAfterSeek = u()
                        }
                        // Any earlier pending seek is finished as a success before the new target
                        // is handled, so at most one SeekTimeout stays pending.
                        previousTimeout?.finish(Result.success(Unit), false)
                        // Already at the target while ready (3) or ended (4): no seek needed
                        if (fixedPositionByDuration == p() && v() == 3 || fixedPositionByDuration == duration && v() == 4) {
                            if (player.playAfterSeek) {
                                N()
                                K(1, true)
                            }
                            // Always yields listOf(null), the plain success reply, since no seek
                            // is started on this path.
                            reply.reply(Result.success(Unit).exceptionOrNull()?.let { listOf(it.javaClass.simpleName, it.toString(), "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}") } ?: listOf(null))
                        } else {
                            val timeout = SeekTimeout(player, this, callback)
                            // pendingSeek is set before any of the calls below that may throw, so
                            // the catch can settle this same timeout.
                            player.pendingSeek = timeout
                            try {
                                N()
                                K(1, false)
                                // Targets at 0 or exactly at the duration use q0_2.c; every other
                                // target uses q0_2 built with 2_000_000 for both arguments.
                                var policy: q0_2? = if (fixedPositionByDuration == 0L || fixedPositionByDuration == duration) q0_2.c else q0_2(2_000_000L, 2_000_000L)
                                N()
                                if (policy == null) {
                                    policy = q0_2.e
                                }
                                // The update is skipped when N already equals the chosen policy,
                                // so repeated seeks of the same kind do not run it again.
                                if (!N.equals(policy)) {
                                    N = policy
                                    m.h.a(5, policy).b()
                                }
                                n.a(timeout)
                                // The 15-second check is posted before g is called, so it is
                                // already scheduled when the seek begins.
                                timeout.handler.postDelayed(timeout.timeoutCheck, 15_000)
                                g(n(), fixedPositionByDuration)
                            } catch (e: Throwable) {
                                // Any failure while starting the seek finishes the timeout with
                                // that error and true as its second argument.
                                timeout.finish(Result.failure(e), true)
                            }
                        }
                    }
                } else {
                    // A disposed player gets an IllegalStateException error reply at once and no
                    // SeekTimeout is created.
                    val e = Result.failure<Unit>(IllegalStateException("Player disposed")).exceptionOrNull()?.let { listOf(it.javaClass.simpleName, it.toString(), "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}") } ?: listOf(null)
                    reply.reply(e)
                }
            }
            7 -> {
                reply.reply(
                    try {
                        // The value from p() is sent back as the single element of the success
                        // list.
                        listOf((player.exoPlayer as F_2).p())
                    } catch (e: Throwable) {
                        listOf(e.javaClass.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")
                    }
                )
            }
            8 -> {
                reply.reply(
                    try {
                        // The value from j() is sent back the same way, as a one-element list.
                        listOf((player.exoPlayer as F_2).j())
                    } catch (e: Throwable) {
                        listOf(e.javaClass.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")
                    }
                )
            }
            else -> {
                reply.reply(
                    try {
                        // Every kind not matched above ends up here, and readState's result is
                        // sent back as the reply.
                        listOf(player.readState())
                    } catch (e: Throwable) {
                        listOf(e.javaClass.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")
                    }
                )
            }
        }
    }

}
