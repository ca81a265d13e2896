/*
 * Converts one frame of interleaved-free PCM samples, held as one Short per input channel, into
 * samples for a different output channel count. The constructor picks a layout table from the
 * input channel count and stores it as a curried function. Callers first pass the output channel
 * count to get a per-index sampler, then call that sampler for each output index. The lambdas
 * capture the array itself, not its contents, so refilling the same buffer changes what later
 * calls return without rebuilding the reducer.
 */
package ly.img.android.pesdk.audio

import ly.img.android.pesdk.backend.encoder.AudioMixer

/**
 * Maps the samples of one frame with [channelCount] input channels to another channel layout.
 * The reducer takes the output channel count and returns a function that yields the sample
 * for each output channel index.
 */
internal class ChannelReducer(channelBuffer: ShortArray, channelCount: Int) {
  /**
   * Curried mapping: the first argument is the output channel count and the second is the output
   * channel index. Any index a table does not list yields 0, which is silence.
   */
  val reducer: (Int) -> (Int) -> Short

  init {
    // A count of 0, a negative count, or a count above 5 falls through to the final else table.
    reducer = when (channelCount) {
      // Inside each table the inner lambda's channel parameter shadows this one, so the outer
      // value is the output count and the inner value is the output index.
      5 -> { channel ->
        when (channel) {
          // A mono output ignores the index and folds every input sample pairwise from left to
          // right through mixSamples. Kotlin's reduce throws on an empty array, so this needs at
          // least one sample.
          1 -> { _ ->
            channelBuffer.reduce { i1, i2 -> AudioMixer.mixSamples(i1, i2).toShort() }
          }
          2 -> { channel ->
            when (channel) {
              0 -> AudioMixer.mixSamples(channelBuffer[0], channelBuffer[4]).toShort()
              1 -> AudioMixer.mixSamples(channelBuffer[1], channelBuffer[5]).toShort()
              else -> 0
            }
          }
          3 -> { channel ->
            when (channel) {
              0 -> AudioMixer.mixSamples(channelBuffer[0], channelBuffer[4]).toShort()
              1 -> AudioMixer.mixSamples(channelBuffer[1], channelBuffer[5]).toShort()
              // The centre channel is the mix of the two side mixes computed for indices 0 and 1,
              // so it takes part of its signal from all four source samples.
              2 -> AudioMixer.mixSamples(
                AudioMixer.mixSamples(channelBuffer[0], channelBuffer[4]).toShort(),
                AudioMixer.mixSamples(channelBuffer[1], channelBuffer[5]).toShort()
              ).toShort()
              else -> 0
            }
          }
          4 -> { channel ->
            when (channel) {
              0 -> channelBuffer[0]
              1 -> channelBuffer[1]
              3 -> channelBuffer[4]
              5 -> channelBuffer[5]
              else -> 0
            }
          }
          else -> { channel ->
            if (channel in 0..4) {
              channelBuffer[channel]
            } else {
              0
            }
          }
        }
      }
      4 -> { channel ->
        when (channel) {
          1 -> { _ ->
            channelBuffer.reduce { i1, i2 -> AudioMixer.mixSamples(i1, i2).toShort() }
          }
          2 -> { channel ->
            when (channel) {
              0 -> AudioMixer.mixSamples(channelBuffer[0], channelBuffer[3]).toShort()
              1 -> AudioMixer.mixSamples(channelBuffer[1], channelBuffer[4]).toShort()
              else -> 0
            }
          }
          3 -> { channel ->
            when (channel) {
              0 -> AudioMixer.mixSamples(channelBuffer[0], channelBuffer[3]).toShort()
              1 -> AudioMixer.mixSamples(channelBuffer[1], channelBuffer[4]).toShort()
              2 -> AudioMixer.mixSamples(
                AudioMixer.mixSamples(channelBuffer[0], channelBuffer[3]).toShort(),
                AudioMixer.mixSamples(channelBuffer[1], channelBuffer[4]).toShort()
              ).toShort()
              else -> 0
            }
          }
          // The four-channel target copies input to output by index. An index past the end of the
          // buffer throws ArrayIndexOutOfBoundsException instead of returning 0.
          4 -> { channel ->
            channelBuffer[channel]
          }
          else -> { channel ->
            when (channel) {
              0 -> channelBuffer[0]
              1 -> channelBuffer[1]
              2 -> AudioMixer.mixSamples(channelBuffer[0], channelBuffer[1]).toShort()
              3 -> channelBuffer.reduce { i1, i2 -> AudioMixer.mixSamples(i1, i2).toShort() }
              4 -> channelBuffer[3]
              5 -> channelBuffer[4]
              6 -> AudioMixer.mixSamples(channelBuffer[3], channelBuffer[4]).toShort()
              else -> 0
            }
          }
        }
      }
      3 -> { channel ->
        when (channel) {
          1 -> { _ ->
            channelBuffer.reduce { i1, i2 -> AudioMixer.mixSamples(i1, i2).toShort() }
          }
          // Each side of the stereo output mixes its own input with input 2. For example, output
          // index 1 yields mixSamples(buffer[1], buffer[2]).
          2 -> { channel ->
            when (channel) {
              0 -> AudioMixer.mixSamples(channelBuffer[0], channelBuffer[2]).toShort()
              1 -> AudioMixer.mixSamples(channelBuffer[1], channelBuffer[2]).toShort()
              else -> 0
            }
          }
          3 -> { channel ->
            channelBuffer[channel]
          }
          // Output index 2 is not listed, so it stays 0, while indices 3 and 4 repeat the first
          // two inputs unmixed.
          4 -> { channel ->
            when (channel) {
              0 -> AudioMixer.mixSamples(channelBuffer[0], channelBuffer[2]).toShort()
              1 -> AudioMixer.mixSamples(channelBuffer[1], channelBuffer[2]).toShort()
              3 -> channelBuffer[0]
              4 -> channelBuffer[1]
              else -> 0
            }
          }
          else -> { channel ->
            when (channel) {
              0, 1, 2 -> channelBuffer[channel]
              3 -> channelBuffer.reduce { i1, i2 -> AudioMixer.mixSamples(i1, i2).toShort() }
              4 -> channelBuffer[0]
              5 -> channelBuffer[1]
              6 -> channelBuffer[2]
              else -> 0
            }
          }
        }
      }
      2 -> { channel ->
        when (channel) {
          1 -> { _ ->
            channelBuffer.reduce { i1, i2 -> AudioMixer.mixSamples(i1, i2).toShort() }
          }
          // Two and four outputs share this table, so for a stereo target only indices 0 and 1 are
          // used.
          2, 4 -> { channel ->
            when (channel) {
              0, 1 -> channelBuffer[channel]
              3 -> channelBuffer[0]
              4 -> channelBuffer[1]
              else -> 0
            }
          }
          3 -> { channel ->
            when (channel) {
              0, 1 -> channelBuffer[channel]
              2 -> channelBuffer.reduce { i1, i2 -> AudioMixer.mixSamples(i1, i2).toShort() }
              else -> 0
            }
          }
          else -> { channel ->
            when (channel) {
              0, 1 -> channelBuffer[channel]
              2, 3, 6 -> channelBuffer.reduce { i1, i2 -> AudioMixer.mixSamples(i1, i2).toShort() }
              4 -> channelBuffer[0]
              5 -> channelBuffer[1]
              else -> 0
            }
          }
        }
      }
      // A mono source gives buffer[0] for every output count and every index.
      1 -> { _ ->
        { _ ->
          channelBuffer[0]
        }
      }
      else -> { channel ->
        when (channel) {
          1 -> { _ ->
            channelBuffer.reduce { i1, i2 -> AudioMixer.mixSamples(i1, i2).toShort() }
          }
          2 -> { channel ->
            when (channel) {
              0 -> AudioMixer.mixSamples(channelBuffer[0], channelBuffer[4]).toShort()
              1 -> AudioMixer.mixSamples(channelBuffer[1], channelBuffer[5]).toShort()
              else -> 0
            }
          }
          3 -> { channel ->
            when (channel) {
              0 -> AudioMixer.mixSamples(channelBuffer[0], channelBuffer[4]).toShort()
              1 -> AudioMixer.mixSamples(channelBuffer[1], channelBuffer[5]).toShort()
              2 -> AudioMixer.mixSamples(
                AudioMixer.mixSamples(channelBuffer[0], channelBuffer[4]).toShort(),
                AudioMixer.mixSamples(channelBuffer[1], channelBuffer[5]).toShort()
              ).toShort()
              else -> 0
            }
          }
          4 -> { channel ->
            when (channel) {
              0 -> channelBuffer[0]
              1 -> channelBuffer[1]
              3 -> channelBuffer[4]
              5 -> channelBuffer[5]
              else -> 0
            }
          }
          else -> { channel ->
            when (channel) {
              0 -> channelBuffer[0]
              1 -> channelBuffer[1]
              2 -> channelBuffer[2]
              3 -> channelBuffer[3]
              4 -> channelBuffer[4]
              5 -> channelBuffer[5]
              // Index 6 is guarded by channelCount, so sources with exactly six channels get
              // silence there instead of reading past the end.
              6 -> if (channelCount >= 7) channelBuffer[6] else 0
              else -> 0
            }
          }
        }
      }
    }
  }

  companion object
}
