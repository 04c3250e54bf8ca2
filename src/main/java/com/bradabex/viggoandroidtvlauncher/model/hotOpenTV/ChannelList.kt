/*
 * Names a list of ChannelListItem entries as its own concrete class.
 */
package com.bradabex.viggoandroidtvlauncher.model.hotOpenTV

import java.util.ArrayList

class ChannelList : ArrayList<ChannelListItem>()
