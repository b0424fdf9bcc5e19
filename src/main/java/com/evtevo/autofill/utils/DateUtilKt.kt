package com.evtevo.autofill.utils
