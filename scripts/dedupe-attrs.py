"""Called by android-prep.sh with the AARs' res folders in Maven's order. Where an earlier folder
already defines an attribute, a later definition is dropped (top level) or becomes a plain reference
(in a styleable); an attribute that a styleable names twice is dropped. Debian's aapt (v1) refuses
both."""
import glob
import os
import re
import sys

ATTR = re.compile(r'<attr\b([^>]*?)(/>|>(.*?)</attr>)', re.S)
NAME = re.compile(r'\bname="([^"]+)"')
STYLEABLE = re.compile(r'(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)', re.S)

seen = {}
for folder in sys.argv[1:]:
    for path in sorted(glob.glob(os.path.join(folder, 'values*', '*.xml'))):
        text = open(path, encoding='utf-8').read()
        if '<attr' not in text:
            continue

        def define(m, top=True):
            attrs, body = m.group(1), m.group(3) or ''
            name = NAME.search(attrs).group(1)
            if 'format=' not in attrs and '<enum' not in body and '<flag' not in body:
                return m.group(0)
            if name.startswith('android:'):
                return '<attr name="%s"/>' % name
            if seen.setdefault(name, folder) != folder:
                return '' if top else '<attr name="%s"/>' % name
            return m.group(0)

        def once(m):
            names = set()

            def keep(a):
                name = NAME.search(a.group(1)).group(1)
                if name in names:
                    return ''
                names.add(name)
                return define(a, False)
            return m.group(1) + ATTR.sub(keep, m.group(2)) + m.group(3)

        out = []
        pos = 0
        for m in STYLEABLE.finditer(text):
            out.append(ATTR.sub(define, text[pos:m.start()]))
            out.append(once(m))
            pos = m.end()
        out.append(ATTR.sub(define, text[pos:]))
        new = ''.join(out)
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)
