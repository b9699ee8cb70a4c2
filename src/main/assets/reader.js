// Injected by the copyright and news pages: reports the screen size to the app's "xmlReader"
// interface and, through onClick(x, y), hands the link or image under a tap to it.
(function () {
    if (window.xmlReader) {
        xmlReader.setScreenSize('' + window.innerWidth, '' + window.innerHeight);
    }
    window.onClick = function (x, y) {
        var el = document.elementFromPoint(x, y);
        while (el && el.tagName !== 'A' && el.tagName !== 'IMG') {
            el = el.parentElement;
        }
        if (!el || !window.xmlReader) {
            return;
        }
        if (el.tagName === 'A') {
            xmlReader.setOnTouchHtmlElement('link', el.href);
        } else {
            xmlReader.setOnTouchHtmlElement('img', el.src);
        }
    };
})();
