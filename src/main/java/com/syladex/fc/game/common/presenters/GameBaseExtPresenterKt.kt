package com.syladex.fc.game.common.presenters
