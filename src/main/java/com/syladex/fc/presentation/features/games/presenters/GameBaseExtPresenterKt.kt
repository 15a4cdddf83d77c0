package com.syladex.fc.presentation.features.games.presenters
