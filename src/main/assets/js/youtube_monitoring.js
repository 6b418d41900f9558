/*
 * YouTube playback monitoring. WebViewElement injects this file into every page it loads and
 * then calls start_monitoring(); pause(), click() and runExternalVideo() are called from Java
 * through javascript: URLs. Everything goes to the Java object "Android" (WebAppInterface).
 *
 * Order per video, as StatisticsCalculator needs it (events before a "ytid:" event are dropped
 * or given to the previous video): ytid, receiveParameters (each video needs its network, cell and
 * orientation events), title, quality, player, state:playing, then receiveInfos every second (the
 * stalling rule compares the play time with seconds of real time); duration once an info of the
 * video went out (a duration from before the video's first info is dropped). Keep this file plain
 * ASCII: it is decoded with atob().
 */
(function () {
  if (window.lvxMonitor) {
    return; // already evaluated in this document: keep the running state and poller
  }
  var M = window.lvxMonitor = {
    timer: null, startTimer: null,
    id: null, announced: false, played: false, hadVideo: false, since: 0, titleBefore: null, titleSent: false,
    state: null, duration: null, quality: null, player: null, infoTs: 0, lastTap: 0, touch: null
  };

  function hasAndroid() {
    return typeof Android !== 'undefined' && Android !== null;
  }

  function send(ts, event) {
    if (hasAndroid()) {
      try { Android.receiveEvent(ts, String(event)); } catch (e) {}
    }
  }

  // buffered ranges as "start,end" pairs joined by ';', or "na"
  function sendInfo(ts, v) {
    var b = v.buffered, parts = [], i;
    for (i = 0; b && i < b.length; i++) {
      parts.push(b.start(i) + ',' + b.end(i));
    }
    M.infoTs = ts;
    if (hasAndroid()) {
      try { Android.receiveInfos(ts, Number(v.currentTime) || 0, parts.length ? parts.join(';') : 'na'); } catch (e) {}
    }
  }

  function findVideo() {
    return document.querySelector('video.html5-main-video') || document.querySelector('video');
  }

  function playerOf(v) {
    var p = document.getElementById('movie_player') || document.getElementById('player');
    return (p && (!v || p.contains(v))) ? p : v;
  }

  function currentId() {
    var m = /[?&#]v=([\w-]+)/.exec(location.href);
    return m ? m[1] : null;
  }

  // WebAppInterface treats any event containing "ytid" or "duration" as such an event.
  function cleanTitle(t) {
    return t.replace(/ytid/g, 'YTID').replace(/duration/g, 'Duration');
  }

  function play(v) {
    try {
      var p = v.play();
      if (p && p.then) { p.then(null, function () {}); }
    } catch (e) {}
  }

  // a state event goes with an info of the same timestamp (getPauseEvents matches on it)
  function setState(v, s, ts) {
    if (M.state === s) { return; }
    M.state = s;
    M.played = M.played || s === 'playing';
    sendInfo(ts, v);
    send(ts, 'state:' + s);
  }

  // Announces a new video and sends what changed. Returns false while there is nothing to report.
  function update(v, ts) {
    var id = currentId(), t, d, q, r, s;
    if (id !== M.id) {
      M.id = id;
      M.announced = false;
    }
    if (!id || !v) { return false; }
    if (!M.announced) {
      M.announced = true;
      M.since = ts;
      // in a single-page change the old title may still be shown for a moment
      M.titleBefore = M.hadVideo ? document.title : null;
      M.hadVideo = true;
      M.titleSent = false;
      M.played = false;
      M.state = M.duration = M.quality = M.player = null;
      send(ts, 'ytid:' + id);
      if (hasAndroid()) {
        try { Android.receiveParameters(); } catch (e) {}
      }
    }
    if (!M.titleSent) {
      t = document.title || '';
      if ((t && t !== 'YouTube' && t !== M.titleBefore) || ts - M.since > 5000) {
        M.titleSent = true;
        send(ts, 'title:' + cleanTitle(t));
      }
    }
    d = v.duration;
    if (d > 0 && isFinite(d) && d !== M.duration && M.infoTs >= M.since) {
      M.duration = d;
      send(ts, 'duration:' + d);
    }
    if (v.videoWidth > 0 && v.videoHeight > 0) {
      q = v.videoWidth + 'x' + v.videoHeight;
      if (q !== M.quality) {
        M.quality = q;
        send(ts, 'quality:' + q);
      }
    }
    r = playerOf(v).getBoundingClientRect();
    if (r.width > 0 && r.height > 0) {
      s = Math.round(r.width) + 'x' + Math.round(r.height);
      if (s !== M.player) {
        M.player = s;
        send(ts, 'player:' + s);
      }
    }
    if (M.state === null && !v.paused && !v.ended && v.readyState > 2) {
      setState(v, 'playing', ts); // it was already playing when we first saw it
    }
    return true;
  }

  function onMedia(e) {
    var v = e.target, ts = Date.now();
    if (v !== findVideo() || !update(v, ts)) { return; }
    if (e.type === 'playing') {
      setState(v, 'playing', ts);
    } else if (e.type === 'pause' && !v.ended) { // the pause fired at the end is no user pause
      setState(v, 'paused', ts);
    } else if (e.type === 'ended') {
      setState(v, 'ended', ts);
    }
  }

  function tick() {
    var v = findVideo(), ts = Date.now();
    if (v && !v.lvxHooked) {
      v.lvxHooked = true;
      v.addEventListener('playing', onMedia, false);
      v.addEventListener('pause', onMedia, false);
      v.addEventListener('ended', onMedia, false);
    }
    if (update(v, ts) && M.infoTs !== ts) {
      sendInfo(ts, v);
    }
  }

  // Only the tap that starts the current video is its userclick (StatisticsCalculator takes the
  // last one as the trigger of the initial delay); taps after it has played send none.
  function tap() {
    var now = Date.now();
    update(findVideo(), now); // a new video is announced before its tap
    if (M.announced && !M.played && now - M.lastTap > 700) { // one tap gives touchend and click
      M.lastTap = now;
      send(now, 'userclick');
    }
  }

  window.start_monitoring = function () {
    if (M.timer) { return; }
    M.timer = setInterval(tick, 1000);
    // a tap is a touch that did not move (a scroll is none); click covers mouse and keyboard
    document.addEventListener('touchstart', function (e) {
      var t = e.touches && e.touches[0];
      M.touch = t ? [t.clientX, t.clientY] : null;
    }, true);
    document.addEventListener('touchend', function (e) {
      var t = e.changedTouches && e.changedTouches[0];
      if (M.touch && t && Math.abs(t.clientX - M.touch[0]) < 10 && Math.abs(t.clientY - M.touch[1]) < 10) {
        tap();
      }
      M.touch = null;
    }, true);
    document.addEventListener('click', function (e) {
      if (e.isTrusted !== false) { tap(); }
    }, true);
    tick();
  };

  window.pause = function () {
    clearInterval(M.startTimer);
    var v = findVideo();
    if (v) { v.pause(); }
  };

  // Like a tap on the player: counts as userclick (the trigger of the initial delay) only when
  // it starts the current video; a tap on a playing video would just show the controls.
  window.click = function () {
    var v = findVideo(), p;
    if (v && !v.paused && !v.ended) { return; }
    p = playerOf(v);
    if (!p) { return; }
    tap();
    if (v) {
      play(v);
    } else if (p.click) {
      p.click(); // the mobile site builds the video element when its player is tapped
    }
  };

  // Starts the video of a watch page opened from a link; the video element may come later.
  window.runExternalVideo = function () {
    var tries = 0;
    clearInterval(M.startTimer);
    function attempt() {
      var v = findVideo();
      if (!currentId() || ++tries > 20 || (v && !v.paused)) {
        clearInterval(M.startTimer);
      } else if (v) {
        play(v);
      }
    }
    M.startTimer = setInterval(attempt, 500);
    attempt();
  };
})();
