#!/bin/sh
# Stand-in for a post-processing program (the chart plugin's "open in post-processor"): it takes the
# files it is given, and the data file named in a given XML, and appends a note of them (name, size,
# first line) to $POSTPROCESSOR_NOTE (default: postprocessor-note.txt in the temporary folder).
note="${POSTPROCESSOR_NOTE:-${TMPDIR:-/tmp}/postprocessor-note.txt}"
{
    echo "$(date '+%Y-%m-%d %H:%M:%S') $0 $*"
    for arg in "$@"; do
        [ -f "$arg" ] || continue
        echo "  $arg: $(wc -c < "$arg") bytes, first line: $(head -n 1 "$arg")"
        data=$(sed -n 's:.*<DataFileName>\(.*\)</DataFileName>.*:\1:p' "$arg")
        if [ -n "$data" ]; then
            file="$(dirname "$arg")/$data"
            if [ -f "$file" ]; then
                echo "  $file: $(wc -l < "$file") lines, first line: $(head -n 1 "$file")"
            else
                echo "  $file: missing"
            fi
        fi
    done
} >> "$note"
