package com.autonavi.donwloader;
